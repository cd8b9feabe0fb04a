/*
 * Hosts the web page where a user posts a subject quiz and waits for a teacher to take it. A
 * makeSubjectQuiz call from the page sends the quiz over the message connection, and the server's
 * makeSubjectQuiz reply stores mQuizId. Later quizNotify, quizExpired and grabQuiz messages then
 * update the page or close the screen. mQuizId and mGrabed are the shared state: once a grabQuiz
 * for mQuizId arrives, mGrabed blocks any expiry and a chat fragment takes over. If the fragment
 * is destroyed with a quiz id but no grab, it sends quizExpired itself.
 */
package com.valdavio.littleant.quiz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.valdavio.littleant.App;
import com.valdavio.littleant.NoActionWebViewFragment;
import com.valdavio.littleant.base.BaseFragment;
import com.valdavio.littleant.javascript.inf.JSInterface;
import com.valdavio.littleant.modle.Quiz;
import com.valdavio.littleant.modle.Users;
import com.valdavio.littleant.quiz.utils.AudioReader;
import com.valdavio.littleant.utils.ExLog;
import com.valdavio.littleant.utils.ToastUtils;
import com.valdavio.littleant.ws.client.MsgConnection;
import com.valdavio.littleant.ws.listener.OnWSListener;
import com.valdavio.littleant.ws.protocol.JsonProtocol;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

@SuppressLint("ValidFragment")
public class MakeSubjectQuizFaragment extends NoActionWebViewFragment implements OnWSListener {

    /**
     * Id of the quiz created here; stays 0 until the makeSubjectQuiz reply arrives, which lets
     * onDestroy tell whether there is anything to expire.
     */
    private long mQuizId;
    /**
     * Set once a teacher grabs the quiz; after that no quizExpired is sent and incoming
     * quizExpired messages are ignored.
     */
    private boolean mGrabed = false;
	
	public MakeSubjectQuizFaragment(long userId, long sid) {
		super(App.PHONE_SERVICE_ROOT + "/quiz/makeSubjectQuiz/" + userId + "/"
				+ sid);
	}
	
	@Override
	public boolean refreshable() {
		return false;
	}

    /**
     * Asks the server to expire the quiz unless it was already grabbed; reached both from the page
     * bridge and from onDestroy.
     */
    private void expireQuiz(String quizId) {
        if (!mGrabed) {
            JsonProtocol protocol = new JsonProtocol("quizExpired");
            protocol.put("quizId", quizId);
            MsgConnection.getInstance(getActivity()).send(protocol);
        }
    }

	/**
	 * Back closes this fragment directly instead of navigating the web history; returning true
	 * marks the event as handled.
	 */
	@Override
	public boolean back() {
		finish();
		return true;
	}
	
	@Override
	protected void onActivityPrepared(Bundle data) {
		super.onActivityPrepared(data);
		addJavascriptInterface(new MyJavascriptInterface(this), "phone");
        MsgConnection.getInstance(getActivity()).addWSListener(this);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a quiz that was created (id above zero) and not grabbed is expired when leaving.
        if (mQuizId > 0 && !mGrabed) {
            expireQuiz(""+mQuizId);
        }

        // Unregistering stops later socket messages from reaching a destroyed fragment.
        MsgConnection.getInstance(getActivity()).removeWSListener(this);
    }

	private class MyJavascriptInterface extends JSInterface {

		public MyJavascriptInterface(BaseFragment fragment) {
			super(fragment);
		}

		/**
		 * The request is sent only when uid equals the logged-in user's ident; the dialog is shown
		 * either way and is dismissed by the makeSubjectQuiz reply.
		 */
		@JavascriptInterface
		public void makeSubjectQuiz(String uid, String sid, String quiz, String rewordAntcion) {
			MakeSubjectQuizFaragment.this.showLoadingDialog();
			if (uid.equals(App.getInstance(MakeSubjectQuizFaragment.this.getActivity()).getIdent())) {
                JsonProtocol protocol = new JsonProtocol("makeSubjectQuiz");
                protocol.put("description", quiz);
                protocol.put("sid", sid);
                protocol.put("antCoin", rewordAntcion);
                MsgConnection.getInstance(MakeSubjectQuizFaragment.this.getActivity()).send(protocol);
            }
		}

        @JavascriptInterface
        public void expireQuiz(String quizId) {
            MakeSubjectQuizFaragment.this.expireQuiz(quizId);
        }
	}

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Teacher-search pages load inside this WebView; returning false lets it navigate
        // normally.
        if (url.indexOf("/quiz/searchTeachers") != -1) {
            return false;
        } else if (url.indexOf("/quiz/appendQuizAntCoin") != -1) {
            // The add-coins page opens in its own fragment; when that fragment finishes with a
            // script, it closes and the script runs in this page instead.
            startFragment(new AppendQuizAntCoinFragment(url) {
                @Override
                public void finishForExecute(String string) {
                    finish();
                    MakeSubjectQuizFaragment.this.execute(string);
                }
            });
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onConnect(boolean success) {
    }

    @Override
    public void onError(String err) {
        // A socket error shows a dialog whose button closes this screen.
        showMessageDialog(err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeSubjectQuizFaragment.this.finish();
            }
        });
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onWarn(String warn) {
        ToastUtils.getInstance(getActivity()).show(warn);
    }

    @Override
    public void onMessage(JsonProtocol protocol) {
        String cmd = protocol.getCommand();
        
        if (cmd.equals("makeSubjectQuiz")) {
            dismissLoadingDialog();

            // success is true only when the field is present and true, so a missing field counts
            // as failure; quizId is still read and stored either way.
            boolean success = protocol.has("success") && protocol.getObject("success", Boolean.class);
            mQuizId = Long.valueOf(protocol.get("quizId").toString());
            
            if (success) {
                execute("makeSubjectQuizOK(" + mQuizId + ");");
            }
        } else if (cmd.equals("quizNotify")) {
            // Each notified teacher is added to the page by an appendTeacher call with the user as
            // JSON, each posted 3000 ms after this message arrives.
            List<Users> users = protocol.getArray("notify_user", Users.class);
            ExLog.e("users:"+(users == null ? 0 : users.size()));
            if (users != null && users.size() > 0) {
                for (final Users user : users) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MakeSubjectQuizFaragment.this.execute("appendTeacher(" + JSON.toJSONString(user) + ");");
                        }
                    }, 3000);
                }
            }
        } else if (cmd.equals("quizExpired")) {
            // A confirmed expiry closes the screen with a toast, unless a teacher already grabbed
            // the quiz.
            if (!mGrabed) {
                boolean success = protocol.has("success") && protocol.getObject("success", Boolean.class);
                if (success) {
                    ToastUtils.getInstance(getActivity()).show("此提问已过期...");
                    finish();
                }
            }
        } else if (cmd.equals("grabQuiz")) {
            // grabQuiz may name any quiz; only a match is acted on, e.g. quiz 42 when mQuizId is
            // 42.
            Quiz quiz = protocol.getObject("quiz", Quiz.class);
            if (quiz.getId() == mQuizId) {
                mGrabed = true;
                readAudio();
                
                // When the chat closes, this fragment closes too, so the user does not return to
                // the quiz-making page.
                startFragment(new QuizChatFragment(quiz) {
                    @Override
                    public void onDestroy() {
                        super.onDestroy();
                        MakeSubjectQuizFaragment.this.finish();
                    }
                });
            }
        }
    }

    /**
     * Plays a fixed notification sound, using a copy kept in the app's save folder under the URL's
     * file name and downloading it there on first use.
     */
    private void readAudio() {
        String audioUrl = App.PHONE_SERVICE_ROOT + "/quiz_audio/laoshi_jieti.wav";
        if (audioUrl != null) {
            File f = new File(App.getSaveFolder(), new File(audioUrl).getName());
            if (f.exists()) {
                AudioReader.getInstance().startPlay(f.getAbsolutePath());
            } else {
                HttpUtils utils = new HttpUtils();
                utils.download(audioUrl, f.getAbsolutePath(), new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        AudioReader.getInstance().startPlay(responseInfo.result.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Deleting the failed download means f.exists is false next time, so the
                        // next call downloads again instead of playing a partial file.
                        f.delete();
                    }
                });
            }
        }
    }


}
