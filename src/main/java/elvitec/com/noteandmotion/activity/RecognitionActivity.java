/*
 * Shows the recognized text for one stored note. onCreate loads the note's content from Realm
 * using the noteId intent extra, posts it to a recognition endpoint and shows a spinner while the
 * reply is pending. The success callback parses the JSON reply, stores the first candidate's label
 * in the shared words field and displays it. The copy and share buttons both read words, so before
 * a reply arrives, or after a failed one, they act on the empty string it starts with. A static
 * helper also writes a string to a file.
 */
package elvitec.com.noteandmotion.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.crashreport.CrashReport;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.entry.NoteModel;
import elvitec.com.noteandmotion.entry.WordsDistinguishBean;
import elvitec.com.noteandmotion.http.UrlManage;
import elvitec.com.noteandmotion.tools.ToastHelp;

public class RecognitionActivity extends BaseActivity  implements View.OnClickListener {

    @Bind(R.id.back_iv)
    ImageView back_iv;
    @Bind(R.id.settingTitle_tv)
    TextView settingTitle_tv;
    @Bind(R.id.recognitionCopy_btn)
    Button recognitionCopy_btn;
    @Bind(R.id.recognitionShare_btn)
    Button recognitionShare_btn;
    @Bind(R.id.recognition_tv)
    TextView recognition_tv;

    private KProgressHUD downloadHUD;

    private String noteId;
    String words = "";
    private String noteContent;
    private long pendostartTime;
    private long pendoendTime;
    private long sampstartTime;
    private long sampendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognition);
        ButterKnife.bind(this);
        settingTitle_tv.setText(R.string.recognize_txt);
        recognitionShare_btn.setOnClickListener(this);
        recognitionCopy_btn.setOnClickListener(this);
        back_iv.setOnClickListener(this);
        noteId = getIntent().getStringExtra("noteId");
        // findFirst returns only the first note whose noteId matches, so duplicate IDs resolve to
        // one record.
        Realm mRealm = Realm.getDefaultInstance();
        NoteModel noteModel = mRealm.where(NoteModel.class).equalTo("noteId", noteId).findFirst();
        // The content string is read before mRealm.close(), because managed Realm objects can no
        // longer be read once their instance is closed.
        noteContent = noteModel.getNoteContent();
        mRealm.close();
        Log.i("json", noteContent + "//");
        // These timestamps mark when the request starts; RecognitionHttp subtracts pendostartTime
        // from its reply time to log the elapsed time.
        pendostartTime = System.currentTimeMillis();
        sampstartTime = System.currentTimeMillis();
        RecognitionHttpSample();

        // setCancellable(true) lets the user dismiss the spinner; both request callbacks also
        // dismiss it when a reply arrives.
        downloadHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.recognition))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }
    /**
     * Creates any missing parent directories, then copies res into the file, replacing its
     * contents, through a 1024-char buffer. For example, a 2500-char string is written in chunks
     * of 1024, 1024 and 452. Returns false only when an IOException is caught.
     */
    public static boolean string2File(String res, String filePath) {
        boolean flag = true;
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            File distFile = new File(filePath);
            if (!distFile.getParentFile().exists()) distFile.getParentFile().mkdirs();
            bufferedReader = new BufferedReader(new StringReader(res));
            bufferedWriter = new BufferedWriter(new FileWriter(distFile));
            char buf[] = new char[1024];         //字符缓冲区
            int len;
            while ((len = bufferedReader.read(buf)) != -1) {
                bufferedWriter.write(buf, 0, len);
            }
            bufferedWriter.flush();
            bufferedReader.close();
            bufferedWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
            // The return inside catch still runs the finally block, which closes the reader if it
            // was opened.
            return flag;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;

    }

    /**
     * Works like RecognitionHttpSample but also sends a userId, posts to UrlManage.pendoknowWords
     * and logs the elapsed time. It has no retry and no error callback.
     */
    private void RecognitionHttp() {
        HttpParams params = new HttpParams();
        params.put("applicationKey", "DALNOLIO_APPLICATION_KEY",new boolean[0]);
        params.put("textInput", noteContent,new boolean[0]);
        params.put("userId", "123",new boolean[0]);
        // tag(this) groups the request under this activity, so it can be cancelled by that tag.
        OkGo.<String>post(UrlManage.pendoknowWords)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("json", response.body() + "//");
                        Log.i("time", System.currentTimeMillis() + "-111--");
                        pendoendTime = System.currentTimeMillis();
                        // Integer division truncates the seconds, so a 2500 ms round trip logs
                        // "2500ms---2s".
                        Log.i("timependo", "pendo执行时间：" + (pendoendTime - pendostartTime) + "ms---" + (pendoendTime - pendostartTime) / 1000 + "s");
                        downloadHUD.dismiss();
                        WordsDistinguishBean wordsDistinguishBean = new Gson().fromJson(response.body(),WordsDistinguishBean.class);
                        // Only the label of the top candidate at index 0 is kept. Any other
                        // candidates are ignored.
                        words = wordsDistinguishBean.getResult().getTextSegmentResult().getCandidates().get(0).getLabel();
                        Log.i("label", words+"/-----/");
                        recognition_tv.setText(words);
                    }
                });
    }
    /**
     * sample的接口
     */
    private void RecognitionHttpSample() {
        HttpParams params = new HttpParams();
        params.put("applicationKey", "SAMPLE_APPLICATION_KEY",new boolean[0]);
        params.put("textInput", noteContent,new boolean[0]);
        OkGo.<String>post(UrlManage.knowWords)
                .params(params)
                .tag(this)
                .retryCount(3)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i("json", response.body() + "//");
                        downloadHUD.dismiss();
                        WordsDistinguishBean wordsDistinguishBean = new Gson().fromJson(response.body(),WordsDistinguishBean.class);
                        // A null at any step of the result chain, or an empty candidate list,
                        // lands in the catch. The raw body is then reported to Bugly as the
                        // message, and words keeps its previous value.
                        try {
                            words = wordsDistinguishBean.getResult().getTextSegmentResult().getCandidates().get(0).getLabel();
                        }catch (Throwable e){
                            CrashReport.postCatchedException(new Throwable(response.body().toString(),e));
                        }
                        recognition_tv.setText(words);
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // words stays unchanged here, so copy and share still use whatever it held
                        // before.
                        super.onError(response);
                        Log.i("json", response.body() + "//");
                        downloadHUD.dismiss();
                        ToastHelp.showMessage(getString(R.string.recognition_failed));
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.recognitionShare_btn:// 分享
                shareText();
                break;
            case R.id.recognitionCopy_btn:// 复制
                // The toast appears even when words is empty.
                copy(words,this);
                ToastHelp.showMessage(getString(R.string.content_has_copy));
                break;
        }
    }
    public static void copy(String trim, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // trim() strips leading and trailing whitespace before the text goes to the clipboard.
        cmb.setText(trim.trim());
    }
    public void shareText() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, words);
        sendIntent.setType("text/plain");
        // Wrapping the intent in a chooser makes the system show an app picker with the given
        // title instead of using a default handler.
        startActivity(Intent.createChooser(sendIntent, "分享到"));
    }
}
