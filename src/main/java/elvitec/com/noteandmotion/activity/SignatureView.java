/*
 * Draws handwriting into an off-screen bitmap and records each stroke as coordinate strings for
 * later upload. Input comes from touch events through onTouchEvent and from digital pen samples
 * (page coordinates plus pressure) through hypenRealtimEvent, which scales them into view space.
 * Both paths feed the same down, move and up handlers, which keep a three-point window and draw a
 * quadratic Bézier between midpoints as a run of dots onto canvasBmp; onDraw only copies that
 * bitmap to the screen. Finished strokes go into listCompentsBean and, for pen input, also into
 * one of eight per-question lists. The bitmap exists only once onLayout reports a non-empty size,
 * so strokes drawn before then are skipped.
 */
package elvitec.com.noteandmotion.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.entry.Point;
import elvitec.com.noteandmotion.entry.UploadPointBean;
import elvitec.com.noteandmotion.global.MyApplication;
import elvitec.com.noteandmotion.tools.DensityUtil;
import elvitec.com.noteandmotion.tools.ImageUtils;
import elvitec.com.noteandmotion.tools.SpUtils;

/**
 * SignatureView to capture user signatures, and optionally export as a Bitmap.
 */
public class SignatureView extends View {

    public static final String TAG = "SignatureView";
    /**
     * Velocity band in which draw derives its parameter step from velocity; outside it the step
     * stays at MIN_INCREMENT.
     */
    private static final float MIN_VELOCITY_BOUND = 1.6f;
    public static final  float MAX_VELOCITY_BOUND = 15f;

    /**
     * Bézier parameter step outside the velocity band, giving 100 dots per segment.
     */
    private static final float MIN_INCREMENT = 0.01f;
    private static final float STROKE_DES_VELOCITY = 1.0f;
    /**
     * In draw, increment = DRAWING_CONSTANT - velocity * INCREMENT_CONSTANT; velocity 5 gives
     * 0.0085 - 0.0025 = 0.006, about 167 dots per segment, and velocity 14 gives 0.0015, about 667
     * dots.
     */
    private static final float DRAWING_CONSTANT = 0.0085f;
    private static final float INCREMENT_CONSTANT = 0.0005f;
    private static final float VELOCITY_FILTER_WEIGHT = 0.2f;

    public static final float MIN_PEN_SIZE = 1.0f;
    /**
     * Read from styled attribute index 3; setPenSize only stores it, and it reaches the paint only
     * when setPenPaint runs.
     */
    private float penSize;
    private Context context;

    /**
     * Velocity of the latest move segment, reused to draw the closing segment in onTouchUpEvent.
     */
    private float lastVelocity;
    private float lastWidth;
    /**
     * Three-point window: startPoint is the oldest and currentPoint the newest; each segment runs
     * from mid(start, previous) to mid(previous, current) with previousPoint as control.
     */
    private Point currentPoint;
    private Point previousPoint;
    private Point startPoint;

    /**
     * When false, onTouchEvent declines touches; pen samples through hypenRealtimEvent are not
     * gated by it.
     */
    private boolean enableSignature;
    /**
     * Fill for each new bitmap and the reference colour isBitmapEmpty compares against.
     */
    private int backgroundColor;
    private int  penColor;
    private Paint paint;
    private Canvas viewCanvas;

    /**
     * All strokes are drawn into this bitmap through canvasBmp; both are replaced by
     * newBitmapCanvas or setBitmap.
     */
    private Bitmap bmp;
    private Canvas canvasBmp;
    /**
     * Bounds from the latest onLayout, kept so clearCanvas can rebuild a bitmap of the same size.
     */
    private int layoutTop;
    private int layoutBottom;
    private int layoutLeft;
    private int layoutRight;

    /** 橡皮笔的图标 */
    private ImageView eraser;
    private ViewGroup rootView;
    /**
     * View bounds in parent coordinates, captured when a stroke starts; later points are offset by
     * getLeft/getTop before being tested against it.
     */
    private Rect drawViewRect;
    /**
     * Pen path only: true while a pressed stroke is in progress, and it stays true through the
     * zero-pressure tail that lastPointCount counts.
     */
    Boolean isFristPoint=false ;
    Boolean isLastPoint=false;//用于标记最后一个  触摸点yes

    /**
     * Counts zero-pressure pen samples after lifting; when it reaches 2 the next zero sample
     * restarts the point window and clears isFristPoint.
     */
    int lastPointCount=0;

    /**
     * Size of the drawing area used to scale pen coordinates; while either is 0, every scaled pen
     * point collapses to 0.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Subtracted from the raw touch Y when placing the icon.
     */
    private int viewToTop;//组件距离上面的距离

    /** 橡皮的笔苑大小，默认 */
    private   int eraseSize=10;
    /**
     * In the touch path, true stops coordinate recording and clears canRecognition; it does not
     * switch the paint itself.
     */
    public boolean isErase=false;

    /**
     * Set by the latest pen sample that falls inside a question rectangle, and kept for samples
     * outside all of them; the finished stroke goes to that question's list.
     */
    private int questionNumber;//标识题目1~8
    private int drawTest;
    /** p值 上一次就是上一图标P值 */
    private float lastPointP=0;
    private float currentPointP;
    /** 是否在输入区域 是判断是否需要识别 */

    private boolean canRecognition = true;

    /**
     * Current stroke's coordinates: touch moves when not erasing, or only the pen samples inside a
     * question rectangle.
     */
    List<String> xList=new ArrayList<>();
    List<String> yList=new ArrayList<>();

    /**
     * Every pressed pen sample of the current stroke, whatever its region.
     */
    List<String> xListA=new ArrayList<>();
    List<String> yListA=new ArrayList<>();

    /**
     * Every finished stroke from both input paths; lists 1 to 8 below hold pen strokes per
     * question.
     */
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean1=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean2=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean3=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean4=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean5=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean6=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean7=new ArrayList<>();
    List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean8=new ArrayList<>();


    /**
     * Pressure thresholds that pick how changeWidth nudges strokeWidth.
     */
    int P_LOW=300;
    int P_MIDDLE=1000;
    int P_HIGN=1800;

    /**
     * Clamp range for strokeWidth in changeWidth; setStrokeWidth resets both.
     */
    float kWIDTH_MIN=1;// 最小就是原来宽度的(界面宽度/3)
    float kWIDTH_MAX=2;//最大宽度

    float strokeWidth=2;

    /**
     * 纸张的宽度和高度
     */
    int A5_W;
    int A5_H;
    public void setDrawTest(int drawTest) {
        this.drawTest = drawTest;
    }

    public SignatureView(Context context, AttributeSet attrs) {
        // setWillNotDraw(false) makes the system call onDraw for this view.
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);

        // Attributes are read by position, so indices 0 to 3 must match the attribute order in
        // R.styleable.signature.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.signature, 0, 0);
        try {
            backgroundColor = typedArray.getColor(0, Color.TRANSPARENT);
            penColor = typedArray.getColor(2, context.getResources().getColor(R.color.black));
            penSize = typedArray.getDimension(3, context.getResources().getDimension(R.dimen.pen_size));
            enableSignature = typedArray.getBoolean(1, true);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            typedArray.recycle();
        }
        // Built last, after penColor and penSize are read.
        setPenPaint();
    }

    public void setViewToTop(int viewToTop) {
        this.viewToTop = viewToTop;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getPenSize() {
        return penSize;
    }

    public void setPenSize(float penSize) {
        this.penSize = penSize;
    }

    public boolean isEnableSignature() {
        return enableSignature;
    }

    public void setEnableSignature(boolean enableSignature) {
        this.enableSignature = enableSignature;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
        // Updates the live paint at once, unlike setPenSize.
        paint.setColor(penColor);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Only stores the colour; it takes effect at the next newBitmapCanvas and in
        // isBitmapEmpty.
        this.backgroundColor = backgroundColor;
    }

    /**
     * Clear signature canvas.
     */
    public void clearCanvas() {

        // 清理掉保存的上次为清理掉的位置
        previousPoint = null;
        startPoint = null;
        currentPoint = null;
        lastVelocity = 0f;
        lastWidth = 0f;

        // Replaces the bitmap instead of erasing it; the recorded stroke lists are kept.
        newBitmapCanvas(layoutLeft, layoutTop, layoutRight, layoutBottom);
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        layoutLeft = left;
        layoutTop = top;
        layoutRight = right;
        layoutBottom = bottom;
        // Allocates only while no bitmap exists, so a zero-size first layout is retried later, but
        // later size changes keep the old bitmap.
        if (bmp == null) {
            newBitmapCanvas(layoutLeft, layoutTop , layoutRight, layoutBottom );
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmp != null) {
            // Drawn at the view's origin, matching the canvasBmp coordinates used by draw.
            canvas.drawBitmap(bmp, 0, 0, null);
        }
    }
    /** 创建画笔画布 */
    private void newBitmapCanvas(int left, int top, int right, int bottom) {
        // Nulled first so a zero-size request leaves no bitmap, and draw then skips its work.
        bmp = null;
        canvasBmp = null;

        if ((right - left) > 0 && (bottom - top) > 0) {
            // 创建一个底图；
            bmp = Bitmap.createBitmap((right - left), (bottom - top), Bitmap.Config.ARGB_8888);
            canvasBmp = new Canvas(bmp);
            canvasBmp.drawColor(backgroundColor);
        }
    }

    public boolean isCanRecognition() {
        return canRecognition;
    }

    /**
     * Handles one pen sample in two stages: pressure transitions decide which recorded lists get
     * the point and when a stroke is filed, then the point is scaled and sent to the drawing
     * handlers.
     */
    public void hypenRealtimEvent(int x, int y, int pressure){

        if(SpUtils.getBoolean(MyApplication.getContext(),"hypen_isa5")){
            A5_W=148*100;
            A5_H=210*100;
        }else {
            A5_W=210*100;
            A5_H=297*100;
        }

        currentPointP=pressure;
        // On the 0 to non-zero transition only the pressure is stored, so a stroke's first sample
        // is not added to the coordinate lists.
        if(lastPointP==0&&currentPointP!=0){
            lastPointP=currentPointP;
        }else if(lastPointP!=0&&currentPointP==0){
            lastPointP=currentPointP;

            UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean compentsbean=new UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean("stroke",xListA,yListA);

            listCompentsBean.add(compentsbean);

            UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean compentsbean2=new UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean("stroke",xList,yList);

            // 添加轨迹到题目容器中
            if(xList.size()>0&&yList.size()>0){

                switch (questionNumber){
                    case 1:
                        listCompentsBean1.add(compentsbean2);
                        break;
                    case 2:
                        listCompentsBean2.add(compentsbean2);
                        break;
                    case 3:
                        listCompentsBean3.add(compentsbean2);
                        break;
                    case 4:
                        listCompentsBean4.add(compentsbean2);
                        break;
                    case 5:
                        listCompentsBean5.add(compentsbean2);
                        break;
                    case 6:
                        listCompentsBean6.add(compentsbean2);
                        break;
                    case 7:
                        listCompentsBean7.add(compentsbean2);
                        break;
                    case 8:
                        listCompentsBean8.add(compentsbean2);
                        break;
                }
            }

            // Cleared after filing so the next stroke starts empty.
            xList.clear();
            yList.clear();
            xListA.clear();
            yListA.clear();
        }else if(lastPointP!=0&&currentPointP!=0){
            lastPointP=currentPointP;

            // 判断落在8道题中哪一题的区域，记录坐标用于提交
           if(x>11347&&x<12947&&y>2867&&y<4467){
                xList.add(x+"");
                yList.add(y+"");
               questionNumber=1;
           }else if(x>9670&&x<11270&&y>5460&&y<7060){
               xList.add(x+"");
               yList.add(y+"");
               questionNumber=2;

            }else if(x>13498&&x<15098&&y>8098&&y<9698){
              xList.add(x+"");
              yList.add(y+"");
              questionNumber=3;
          }else if(x>4615&&x<6215&&y>11537&&y<13137){
               xList.add(x+"");
               yList.add(y+"");
               questionNumber=4;
            }else if(x>14070&&x<15670&&y>14228&&y<15828){
               xList.add(x+"");
               yList.add(y+"");
               questionNumber=5;
           }else if(x>15667&&x<17267&&y>16912&&y<18512){
               xList.add(x+"");
               yList.add(y+"");
               questionNumber=6;
           }else if(x>14170&&x<15770&&y>19630&&y<21230){
               xList.add(x+"");
               yList.add(y+"");
               questionNumber=7;
           }else if(x>16266&&x<17866&&y>22319&&y<23919){
                xList.add(x+"");
                yList.add(y+"");
                questionNumber=8; }
            // Every pressed sample is recorded here, whether or not it hit a rectangle.
            xListA.add(x+"");
            yListA.add(y+"");

        }

        // Scaling uses int arithmetic: screenWidth 1080 and x 11347 with A5_W 14800 gives 12254760
        // / 14800 = 828 after truncation.
        if (pressure > 0) {
            // The first pressed sample after a lift starts a stroke; it then falls through to the
            // containment test and also runs a move at the same point.
            if(!isFristPoint){
                ignoreTouch = false;
                isLastPoint=true;
                drawViewRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                onTouchDownEvent(screenWidth*x/A5_W, screenHeight*y/A5_H,pressure);

                isFristPoint=true;
            }

            // Leaving the view ends the stroke once; returning starts a fresh one; otherwise the
            // sample extends the stroke.
            if (!drawViewRect.contains(getLeft() + screenWidth*x/A5_W, getTop() + screenHeight*y/A5_H)) {
                // Pen moved outside this view: end the stroke once and ignore until it comes back.
                if(!ignoreTouch){
                    ignoreTouch = true;
                    onTouchUpEvent(screenWidth*x/A5_W,screenHeight*y/A5_H,pressure);

                }
            } else if (ignoreTouch) {
                ignoreTouch = false;
                onTouchDownEvent(screenWidth*x/A5_W,screenHeight*y/A5_H,pressure);
            } else {
                onTouchMoveEvent(screenWidth*x/A5_W,screenHeight*y/A5_H,pressure);
            }

        } else if (isFristPoint) {
            // Tail trace: the first two zero samples draw moves, and the third restarts the window
            // and ends the tail; the counter stays at 1 afterwards, so later lifts draw one tail
            // move before the restart.
            if (lastPointCount == 2) {
                onTouchDownEvent(screenWidth*x/A5_W,screenHeight*y/A5_H,pressure);
                lastPointCount = 0;
                isFristPoint = false;
            }

            // Fixed pressure 100 is below P_LOW, so changeWidth shrinks the width by 0.003 per dot
            // and thins the tail.
            onTouchMoveEvent(screenWidth*x/A5_W, screenHeight*y/A5_H , 100);
            lastPointCount++;
        }

        // Moves the icon to follow the pen.
        if (eraser!=null){
            Log.i("screenPoint",screenWidth*x/A5_W+"---y--"+screenHeight*y/A5_H+"--remindHeight:"+remindHeight+"---screenHeight:"+screenHeight);
            /** 获取本机屏幕宽，看组件距离左右的距离 为了缩放后算出准确的屏幕位置*/
            WindowManager wm =(WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            //	宽
            int width = wm.getDefaultDisplay().getWidth();

            /** x是用绝对坐标算的，除以当前这个控件的宽度就是所在控件的位置，然后加上组件距屏幕左边的位置，只是当前宽度不是缩放后画板实际宽度，需要算出比例*/
            eraser.setX((x*screenWidth/A5_W)+(width-screenWidth)/2);
            // Y is the scaled y offset by drawTest / 2.
            if (remindHeight>screenHeight){
                eraser.setY(y*screenHeight/A5_H+drawTest/2);
            }else{
                eraser.setY(y*screenHeight/A5_H+drawTest/2);
            }
        }
    }

    /** 设置画笔，并重置宽度 */
    public void setPenPaint( ) {
        // A new Paint replaces any eraser paint; the width set here is overwritten before every
        // dot in draw, so thickness follows strokeWidth.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);//Paint.ANTI_ALIAS_FLAG抗锯齿标志
        paint.setColor(penColor);
        paint.setAntiAlias(true);
        // With a round cap, each drawPoint in draw produces a round dot.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(penSize);
    }

    private void setBrash(Bitmap iconBrash) {
        // Replaces the solid colour with the bitmap, mirrored in both directions, and clears the
        // mask, transfer mode and path effect at full alpha.
        BitmapShader paintShader = new BitmapShader(iconBrash, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        paint.setMaskFilter(null);
        paint.setXfermode(null);
        paint.setPathEffect(null);
        paint.setAlpha(0xff);
        paint.setShader(paintShader);
    }
    private Bitmap ReadBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Decoded as RGB_565, without alpha, from a raw resource stream.
        opt.inPreferredConfig=Bitmap.Config.RGB_565;
        opt.inPurgeable=true;
        opt.inInputShareable=true;
         //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }
    /** 用于设置橡皮的样式 */
    public void setErasePaint(int strokeWidth  ) {
        // DST_IN keeps destination pixels scaled by source alpha; with alpha 0 every dot turns the
        // pixels under it transparent.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);//Paint.ANTI_ALIAS_FLAG抗锯齿标志
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAntiAlias(true);
        paint.setDither( true );
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // Also resets the width range: 30 gives max 30, min 10 and current width 30.
        this.setStrokeWidth(strokeWidth);
    }
    /** 创建笔/橡皮图标，并添加到父布局中 */
    public void initPencilOrEraser(){
        // The view must already be attached to a parent; otherwise eraser stays null and icon
        // placement is skipped in both input paths.
        rootView = (ViewGroup)this.getParent();
        if (rootView == null)
            return;
        eraser =new ImageView(getContext());
        eraser.setImageResource(R.drawable.pencil);
        eraser.setMaxHeight(20);
        eraser.setMaxWidth(20);
        // Square icon, eraseSize on each side after DensityUtil.dip2px; its position is set later
        // with setX/setY.
        ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(DensityUtil.dip2px(MyApplication.getContext(),getEraseSize()), DensityUtil.dip2px(MyApplication.getContext(),getEraseSize()));

        eraser.setLayoutParams(params);
        rootView.addView(eraser);
    }

    /**
     * Swaps only the icon, and it needs initPencilOrEraser to have created it; switch the paint
     * separately with setErasePaint or setPenPaint.
     */
    public void setErase(boolean erase) {
        isErase = erase;
        if(isErase) {
            eraser.setImageResource(R.drawable.eraser);
        }else{
            eraser.setImageResource(R.drawable.pencil);
        }
    }
    public ImageView getEraser() {
        return eraser;
    }


    public int getEraseSize() {
        return eraseSize;
    }

    public void setEraseSize(int eraseSize) {
        this.eraseSize = eraseSize;
    }

    /**
     * Set once a stroke leaves the view and cleared on re-entry; shared by the touch and pen
     * paths.
     */
    private boolean ignoreTouch;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnableSignature()) {
            // Returning false leaves the event unconsumed for other views.
            return false;
        }
        // Any event with more than one pointer is ignored entirely.
        if(event.getPointerCount()>1){
            return false;
        }
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                ignoreTouch = false;
                drawViewRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                // Touch passes pressure 0, which falls in changeWidth's lowest branch: from width
                // 2 down to the default min 1 takes 1 / 0.003, about 334 dots, roughly four
                // segments at MIN_INCREMENT; strokeWidth carries over between strokes.
                onTouchDownEvent(event.getX(), event.getY(),0);
                break;

            case MotionEvent.ACTION_MOVE:


                // The rect is in parent coordinates, so the view-local event position is offset by
                // getLeft/getTop.
                if (!drawViewRect.contains(getLeft() + (int)event.getX(), getTop() + (int)event.getY())) {
                    // Finger moved outside this view: end the stroke once and ignore until it comes back.
                    if(!ignoreTouch){
                        ignoreTouch = true;
                        onTouchUpEvent(event.getX(), event.getY(),0);
                        Log.i("tag","move");

                    }
                } else if (ignoreTouch) {
                    ignoreTouch = false;
                    onTouchDownEvent(event.getX(), event.getY(),0);
                    Log.i("tag","move1");
                } else {
                    onTouchMoveEvent(event.getX(), event.getY(),0);
                    Log.i("tag","move2");
                }

                // Only move points are recorded, so the down position never enters xList.
                if (!isErase) {

                    xList.add(event.getX() + "");
                    yList.add(event.getY()+"");
                }else {

                    canRecognition=false;

                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both close the stroke; a tap with no moves still files a bean
                // built from the empty lists.
                onTouchUpEvent(event.getX(), event.getY(),0);

                UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean compentsbean=new UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean("stroke",xList,yList);
                listCompentsBean.add(compentsbean);
                xList.clear();
                yList.clear();
                break;

                default:
                    break;


        }
        Log.i("ttt",event.getX()+"---xy---"+event.getY());
        if(eraser!=null){
            // Raw screen X, and Y raised by viewToTop and the icon's own height so the icon sits
            // above the finger.
            eraser.setX(event.getRawX());
            eraser.setY(event.getRawY()-viewToTop-eraser.getHeight());
        }

        // Consumes every event that passes the two checks above.
        return true;
    }



    /**
     * Compared only when placing the icon in the pen path, and logged.
     */
    private int remindHeight;

    public void setRemindHeight(int remindHeight) {
        this.remindHeight = remindHeight;
    }

    /**
     * Returns the live list that strokes keep being appended to.
     */
    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean() {
        return listCompentsBean;
    }

    /**
     * Replacing the reference makes later strokes append to the caller's list.
     */
    public void setListCompentsBean(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean) {
        this.listCompentsBean = listCompentsBean;
    }

    /**
     * Empties all nine stroke lists; the bitmap and any in-progress coordinates are untouched.
     */
    public void clearListCompentsBean() {
        this.listCompentsBean.clear();

        this.listCompentsBean1.clear();
        this.listCompentsBean2.clear();
        this.listCompentsBean3.clear();
        this.listCompentsBean4.clear();
        this.listCompentsBean5.clear();
        this.listCompentsBean6.clear();
        this.listCompentsBean7.clear();
        this.listCompentsBean8.clear();

    }
    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean1() {
        return listCompentsBean1;
    }

    public void setListCompentsBean1(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean1) {
        this.listCompentsBean1 = listCompentsBean1;
    }

    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean2() {
        return listCompentsBean2;
    }

    public void setListCompentsBean2(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean2) {
        this.listCompentsBean2 = listCompentsBean2;
    }

    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean3() {
        return listCompentsBean3;
    }

    public void setListCompentsBean3(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean3) {
        this.listCompentsBean3 = listCompentsBean3;
    }

    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean4() {
        return listCompentsBean4;
    }

    public void setListCompentsBean4(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean4) {
        this.listCompentsBean4 = listCompentsBean4;
    }

    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean5() {
        return listCompentsBean5;
    }

    public void setListCompentsBean5(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean5) {
        this.listCompentsBean5 = listCompentsBean5;
    }

    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean6() {
        return listCompentsBean6;
    }

    public void setListCompentsBean6(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean6) {
        this.listCompentsBean6 = listCompentsBean6;
    }

    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean7() {
        return listCompentsBean7;
    }

    public void setListCompentsBean7(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean7) {
        this.listCompentsBean7 = listCompentsBean7;
    }

    public List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> getListCompentsBean8() {
        return listCompentsBean8;
    }

    public void setListCompentsBean8(List<UploadPointBean.TextInputBean.InputUnitsBean.ComponentsBean> listCompentsBean8) {
        this.listCompentsBean8 = listCompentsBean8;
    }

    /**
     * For example 6 gives current width 6, max 6 and min 2.
     */
    public void setStrokeWidth(float mwidth){
        this.strokeWidth=mwidth;
        this.kWIDTH_MAX=mwidth;
        this.kWIDTH_MIN=mwidth/3;
    }
    /**
     * Called once per dot: 300 < P < 1000 subtracts 0.01, 1000 <= P < 1800 adds 0.005, P >= 1800
     * adds 0.01, and anything else, including 300 itself, subtracts 0.003; at 1200 a width of 1.5
     * reaches the max of 2 after 100 dots.
     */
    private void changeWidth(int P) {
        if(P >P_LOW && P <P_MIDDLE){
            strokeWidth -=0.01;
            if(strokeWidth <kWIDTH_MIN) strokeWidth = kWIDTH_MIN;
        }else if(P >=P_MIDDLE && P <P_HIGN){
            strokeWidth +=0.005;
            if(strokeWidth > kWIDTH_MAX) strokeWidth = kWIDTH_MAX;
        }else if(P >=P_HIGN){
            strokeWidth +=0.01;
            if(strokeWidth > kWIDTH_MAX) strokeWidth = kWIDTH_MAX;
        }else{
            strokeWidth -=0.003;
            if(strokeWidth <kWIDTH_MIN) strokeWidth = kWIDTH_MIN;
        }
    }

    /**
     * All three points are set to the same point, so the first move's curve starts exactly here;
     * pressure is unused.
     */
    private void onTouchDownEvent(float x, float y,int pressure) {

        previousPoint = null;
        startPoint = null;
        currentPoint = null;
        lastVelocity = 0f;

        currentPoint = new Point(x, y, System.currentTimeMillis());
        previousPoint = currentPoint;
        startPoint = previousPoint;

        postInvalidate();
    }

    private void onTouchMoveEvent(float x, float y,int pressure) {

        // Without a started stroke, for example after clearCanvas, moves are dropped.
        if (previousPoint == null)
            return;

        startPoint = previousPoint;
        previousPoint = currentPoint;
        currentPoint = new Point(x, y, System.currentTimeMillis());

        // Velocity comes from Point.velocityFrom and picks the dot spacing in draw.
        float velocity = currentPoint.velocityFrom(previousPoint);

        drawLine(strokeWidth, velocity,pressure);

        lastVelocity = velocity;

        postInvalidate();

    }

    /**
     * Draws the closing segment at the last move's velocity; the window is not cleared, and the
     * next down event resets it.
     */
    private void onTouchUpEvent(float x, float y,int pressure) {
        if (previousPoint == null)
            return;

        startPoint = previousPoint;
        previousPoint = currentPoint;
        currentPoint = new Point(x, y, System.currentTimeMillis());

        drawLine(0.0f, lastVelocity,pressure);

        postInvalidate();
    }

    private float getStrokeWidth(float velocity) {
        // penSize 5 at velocity 2 gives 3.
        float newWidth = (penSize - STROKE_DES_VELOCITY * velocity);
        return newWidth;
    }

    /**
     * Consecutive segments share an endpoint, which keeps the curve continuous: points (0,0),
     * (10,0), (10,10) give a segment from (5,0) to (10,5) with (10,0) as control.
     */
    private void drawLine(float newWidth, float velocity,int pressure) {
        Point mid1 = midPoint(previousPoint, startPoint);
        Point mid2 = midPoint(currentPoint, previousPoint);
        draw(mid1, previousPoint, mid2, newWidth, velocity,pressure);
    }

    private void draw(Point mid1, Point ctrl, Point mid2, float newWidth, float velocity,int pressure) {
        // Skipped while no bitmap exists.
        if(canvasBmp!=null) {
            float increment = MIN_INCREMENT;
            if (velocity > MIN_VELOCITY_BOUND && velocity < MAX_VELOCITY_BOUND) {
                increment = DRAWING_CONSTANT - velocity * INCREMENT_CONSTANT;
            }
            // 沿二次贝塞尔曲线逐点绘制，宽度随压力变化
            for (float i = 0; i < 1.0f; i += increment) {


                // Two linear interpolations and a third between them give a quadratic Bézier
                // point; at i = 0.5 for the example above: A (7.5,0), B (10,2.5), point
                // (8.75,1.25).
                float Ax = getPt(mid1.x, ctrl.x, i);
                float Ay = getPt(mid1.y, ctrl.y, i);
                float Bx = getPt(ctrl.x, mid2.x, i);
                float By = getPt(ctrl.y, mid2.y, i);
                float x = getPt(Ax, Bx, i);
                float y = getPt(Ay, By, i);

                changeWidth(pressure);
                paint.setStrokeWidth(strokeWidth);

                canvasBmp.drawPoint(x, y, paint);

            }
        }
    }



    private Point midPoint(Point p1, Point p2) {
        // Timestamps are averaged along with the coordinates.
        Point point = new Point((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f, (p1.time + p2.time) / 2);
        return point;
    }

    public Bitmap getSignatureBitmap() {
        // Null before the first non-empty layout.
        Bitmap signatureBmp = null;
        if(bmp != null) {
            signatureBmp =  getSignatureBitmap(bmp);
        }
        return signatureBmp;
    }

    private Bitmap getSignatureBitmap(Bitmap bmp) {
        // Scaled to its own width and height with filtering.
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()  , bmp.getHeight() , true);
        return bmp;
    }

    public void setBitmap(Bitmap bitmap) {
        // The copy with mutable set to true is needed because a Canvas can draw only into a
        // mutable bitmap; onLayout will not replace this bitmap even if its size differs from the
        // view's.
        bmp = BitmapFactory.decodeByteArray(ImageUtils.Bitmap2Bytes(bitmap), 0, ImageUtils.Bitmap2Bytes(bitmap).length).copy(Bitmap.Config.ARGB_8888, true);
        canvasBmp = new Canvas(bmp);

        postInvalidate();
    }

    /**
     * 判断画布是否为空
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean isBitmapEmpty() {
        // Compares pixel by pixel with a same-size bitmap filled with backgroundColor; returns
        // false when no bitmap exists.
        if (bmp != null) {
            Bitmap blank = Bitmap.createBitmap(bmp.getWidth(),
                    bmp.getHeight(), bmp.getConfig());

            Canvas canvas = new Canvas(blank);
            canvas.drawColor(backgroundColor);

            return bmp.sameAs(blank);
        }
        return false;
    }

    private float getPt(float n1, float n2, float perc) {
        // Linear interpolation: perc 0 returns n1 and perc 1 returns n2.
        float diff = n2 - n1;
        return n1 + (diff * perc);
    }


}
