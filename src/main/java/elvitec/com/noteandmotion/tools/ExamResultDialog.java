/*
 * Dialog that shows the correct answers of an eight-question paper. When the user's answers are
 * supplied, it colours each of eight answer slots as right or wrong and shows a score. The correct
 * answers arrive as one tab-separated string. onCreate does the comparison once and also sizes the
 * window from the width and height passed in. The close icon forwards to the listener set through
 * setCancelListener.
 */
package elvitec.com.noteandmotion.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import elvitec.com.noteandmotion.R;

public class ExamResultDialog extends Dialog {
    private int mwidth;
    private int mheight;
    private Context mContext;
    private BtnCancelClickListener cancelListener;
    private ImageView closeDialog_iv;
    private TextView rightAnswer_tv, paperResult_tv, paperScore_tv;
    private String rightAnswer;
    /**
     * Count of matching answers, accumulated in onCreate.
     */
    private int right;
    private String[] yourAnswers;
    /**
     * Fixed ids of the eight answer slots; textViews holds the matching views in the same order.
     */
    private int[] yourAnswerID = {R.id.yourAnswer1_tv, R.id.yourAnswer2_tv, R.id.yourAnswer3_tv, R.id.yourAnswer4_tv, R.id.yourAnswer5_tv, R.id.yourAnswer6_tv, R.id.yourAnswer7_tv, R.id.yourAnswer8_tv};
    private TextView[] textViews = new TextView[8];


    public ExamResultDialog(Context context, int theme, int width, int height, String rightAnswerStr) {
        super(context, theme);

        mwidth = width;
        mheight = height;
        mContext = context;
        rightAnswer = rightAnswerStr;
    }

    public ExamResultDialog(Context context, int theme, int width, int height, String[] yourAnswerStrs, String rightAnswerStr) {
        super(context, theme);

        mwidth = width;
        mheight = height;
        mContext = context;
        rightAnswer = rightAnswerStr;
        yourAnswers = yourAnswerStrs;
    }

    /**
     * textViews is filled only in onCreate, so this needs the dialog created first and an index
     * from 0 to 7.
     */
    public void setYourAnswerText(int index, String s) {
        textViews[index].setText(s + "\t");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(mContext).inflate(R.layout.examdialog_layout, null);
        setContentView(view);

        closeDialog_iv = view.findViewById(R.id.closeDialog_iv);
        rightAnswer_tv = view.findViewById(R.id.rightAnswer_tv);
        paperScore_tv = view.findViewById(R.id.paperScore_tv);
        paperResult_tv = view.findViewById(R.id.paperResult_tv);

        for (int i = 0; i < 8; i++) {
            textViews[i] = view.findViewById(yourAnswerID[i]);
            // Every slot starts as "-", which stays for any question with no supplied answer.
            textViews[i].setText("-\t");
        }

        String[] rights = rightAnswer.split("\t");
        // Grading runs only when every supplied answer has a correct answer to compare with;
        // otherwise all slots keep "-" and no score is shown.
        if (yourAnswers != null && rights.length >= yourAnswers.length) {
            for (int j = 0; j < yourAnswers.length; j++) {
                // The match ignores case, so correct "a" and given "A" count as right; a null
                // given answer counts as wrong and its slot keeps "-".
                if (rights[j].equalsIgnoreCase(yourAnswers[j])) {
                    right++;
                    textViews[j].setTextColor(getContext().getResources().getColor(R.color.themeColor));
                } else {
                    textViews[j].setTextColor(getContext().getResources().getColor(R.color.penColor02));
                }
                if (yourAnswers[j] != null) {
                    textViews[j].setText(yourAnswers[j].toUpperCase() + "\t");
                }
            }
            // The score is always out of eight and uses integer division: 5 right gives 500 / 8 =
            // 62, shown as "62/100".
            paperScore_tv.setText(right * 100 / 8 + "/100");
            paperResult_tv.setText(right + "/8题");
        }
        rightAnswer_tv.setText(rightAnswer);
        closeDialog_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onCancelClick(v);
            }
        });

        //获得window窗口的属性
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // mwidth and mheight are passed through DensityUtil.dip2px before they become the window
        // size.
        params.height = DensityUtil.dip2px(mContext, mheight);
        params.width = DensityUtil.dip2px(mContext, mwidth);
        window.setAttributes(params);
    }

    public void setCancelListener(BtnCancelClickListener l) {
        cancelListener = l;
    }

    //关闭按钮点击回调
    public interface BtnCancelClickListener {

        void onCancelClick(View v);
    }
}
