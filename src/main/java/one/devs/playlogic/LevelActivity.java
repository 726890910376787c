/*
 * Runs the puzzle screen for one level at a time. It reads the starting level number from the
 * launching intent, then finds that level's task text, picture and accepted answers by building
 * resource field names from the number. A correct answer is recorded through Queries on the
 * database opened in onCreate. The same screen then moves on to the next level with fade-in
 * animations, or shows a final screen after level 100. The hint button shows a rewarded ad that
 * reveals the answer, some advances show an interstitial ad, and the action bar and system bars
 * are hidden once creation finishes.
 */
package one.devs.playlogic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import one.devs.playlogic.secondary.DataBaseHelper;
import one.devs.playlogic.secondary.LevelEntity;
import one.devs.playlogic.secondary.Queries;

public class LevelActivity extends AppCompatActivity {

    /**
     * Created with the activity on the main thread, so mHidePart2Runnable runs on the UI thread.
     */
    private final Handler mHideHandler = new Handler();





    /**
     * Second step of hiding the screen, posted by hide() after the action bar is gone. The flags
     * are set through inpAnswer but apply to the whole window. Sticky immersive mode lets a swipe
     * show the bars briefly before they hide again.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override

        public void run() {

            inpAnswer.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    private Button btnAnswer;
    private Button btBack;
    private Button btnHelpAdv;
    private ImageView imgTask;
    private TextView tvTask;
    private TextView tvLevelNum;
    private EditText inpAnswer;





    private DataBaseHelper databaseHelper;

    /**
     * Current level number. It starts from the intent extra and is incremented in place on each
     * correct answer below 100, so every later resource lookup uses the value it holds at that
     * moment.
     */
    private int id;

    /**
     * Static, so the handle opened in onCreate is reachable from other classes and is replaced
     * each time this activity is created.
     */
    public static SQLiteDatabase db;
    private Queries queries;
    private List<LevelEntity> levels = new ArrayList<>();
    private InterstitialAd mInterstitialAd;



    /**
     * Delay in milliseconds between hiding the action bar and applying the immersive flags.
     */
    private static final int UI_ANIMATION_DELAY = 100;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_level);

        // Starts loading a rewarded ad right away; onPostCreate replaces it with another one.
        rewardedAd = createAndLoadRewardedAd();


        mInterstitialAd = new InterstitialAd(this);
        String adUnitId = getString(R.string.pages_ad_id);
        mInterstitialAd.setAdUnitId(adUnitId);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Only onAdClosed does any work. It requests a fresh interstitial, because a shown
        // interstitial cannot be shown again, so one can be ready for the next advance to a
        // multiple of three.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }


        });


        inpAnswer = findViewById(R.id.inpAnswer);
        btnAnswer = findViewById(R.id.btnAnswer);
        btnHelpAdv = findViewById(R.id.btnHelpAdv);
        btBack = findViewById(R.id.btnBack);
        imgTask  = findViewById(R.id.imgTask);
        tvTask = findViewById(R.id.tvTask);
        tvLevelNum = findViewById(R.id.tvLevelNum);



        Intent intent = getIntent();
        // A missing extra falls back to level 1.
        id = intent.getIntExtra("levelId", 1);
        Log.d("IDOFLEVEL", id + " " );
        tvLevelNum.setText("УРОВЕНЬ " + id);

        try {
            // Resources are found by name through reflection on R: string "t" plus id is the task
            // text and drawable "l" plus id is the picture, so level 7 reads R.string.t7 and
            // R.drawable.l7. A missing field is only logged and the views keep their layout
            // contents; a missing string also skips the image lookup.
            tvTask.setText(getResources().getString(R.string.class.getField("t" + id).getInt(null)));
            imgTask.setImageResource(R.drawable.class.getField("l" + id).getInt(null));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // One listener serves both buttons and tells them apart by view id.
        btnAnswer.setOnClickListener(clickCountinuListener);
        btnHelpAdv.setOnClickListener(clickCountinuListener);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelActivity.super.onBackPressed();
            }
        });


        databaseHelper = new DataBaseHelper(getApplicationContext());
        // create_db is called before open. The handle is kept in the static db that saveLevel uses
        // on each correct answer.
        databaseHelper.create_db();
        db = databaseHelper.open();
        queries = new Queries(this);
        levels = queries.getlevels(db);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        // Replaces the ad requested in onCreate. Loading runs asynchronously, so right after
        // createAndLoadRewardedAd returns, isLoaded is normally still false. In that case a second
        // load request with an empty callback is issued on the same ad.
        rewardedAd = createAndLoadRewardedAd();
        if (!rewardedAd.isLoaded()) {
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    // Ad failed to load.
                }
            };

            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
        // Hides the bars once the window has been set up.
        hide();
    }

    private RewardedAd rewardedAd;


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On any press, a focused EditText loses focus and the keyboard closes. The event is still
        // passed on, so a tap on the answer button while typing both closes the keyboard and
        // clicks the button.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent( event );
    }

    /**
     * Reveals the answer through a rewarded ad. The three callbacks for closing, earning the
     * reward and failing to show all do the same thing: they put string "l" plus id into the input
     * field, put string "fa" plus id into tvTask in red, and request a new ad. So the answer also
     * appears when the ad is closed early or cannot be shown.
     */
    private void showAd() {
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    rewardedAd = createAndLoadRewardedAd();
                    System.out.println("ЗАКРЫЛ РЕКЛАМУ");

                    String answer = "error";
                    String fakeanswer = "Вы, похоже, не заслуживаете подсказок";
                    // If the "l" field is missing, the exception also skips the "fa" lookup. The
                    // input then shows "error" and tvTask keeps the default text.
                    try {
                        //noinspection ConstantConditions
                        answer = getResources().getString(R.string.class.getField("l" + id).getInt(null));
                        fakeanswer= getResources().getString(R.string.class.getField("fa" + id).getInt(null));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    inpAnswer.setText(answer);
                    tvTask.setText(fakeanswer);
                    tvTask.setTextColor(Color.RED);

                    rewardedAd = createAndLoadRewardedAd();

                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    String answer = "error";
                    String fakeanswer = "Вы, похоже, не заслуживаете подсказок";
                    try {
                        //noinspection ConstantConditions
                        answer = getResources().getString(R.string.class.getField("l" + id).getInt(null));
                        fakeanswer= getResources().getString(R.string.class.getField("fa" + id).getInt(null));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    inpAnswer.setText(answer);
                    tvTask.setText(fakeanswer);
                    tvTask.setTextColor(Color.RED);
                    rewardedAd = createAndLoadRewardedAd();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    String answer = "error";
                    String fakeanswer = "Вы, похоже, не заслуживаете подсказок";
                    try {
                        //noinspection ConstantConditions
                        answer = getResources().getString(R.string.class.getField("l" + id).getInt(null));
                        fakeanswer= getResources().getString(R.string.class.getField("fa" + id).getInt(null));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    inpAnswer.setText(answer);
                    tvTask.setText(fakeanswer);
                    tvTask.setTextColor(Color.RED);
                    rewardedAd = createAndLoadRewardedAd();
                }
            };
            // The callbacks fire later on the UI thread, so showAd returns before any of them
            // runs.
            rewardedAd.show(this, adCallback);
        } else {
            // With no loaded ad, no hint is given; only a long toast appears, and a later press
            // works once a new ad has loaded.
            Toast.makeText(getApplicationContext(), "Чтобы узнать ответ нужно посмотреть рекламу, но реклама не загрузилась, попробуйте еще раз.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a rewarded ad for the reward_ad_id unit and starts loading it. The ad is returned at
     * once, before loading completes, so callers must check isLoaded before showing it. The load
     * callback does nothing.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this,
                getString(R.string.reward_ad_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }




    /**
     * The answer button checks the typed text against the current level's answers. The hint button
     * goes to showAd.
     */
    private View.OnClickListener clickCountinuListener = new View.OnClickListener() {
        public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAnswer:
                System.out.println("Тыкнули ответить!");
                String answer = null;
                String answerI = null;
                String answerII = null;
                try {
                    // The accepted answers are R.string "l", "la" and "lat" plus the level number.
                    // Any field that is absent leaves that candidate null, and it matches nothing.
                    answer = getResources().getString(R.string.class.getField("l" + id).getInt(null));
                    answerI = getResources().getString(R.string.class.getField("la" + id).getInt(null));
                    answerII = getResources().getString(R.string.class.getField("lat" + id).getInt(null));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }

                boolean check;
                boolean checkI;
                boolean checkII;


                // Stored answers are only lowercased, while the input is also trimmed. Typed "
                // Paris " becomes "paris" and matches a stored "PARIS", but a stored value with
                // spaces around it never matches.
                check = answer != null && answer.toLowerCase().equals(inpAnswer.getText().toString().trim().toLowerCase());
                checkI = answerI != null && answerI.toLowerCase().equals(inpAnswer.getText().toString().trim().toLowerCase());
                checkII = answerII != null && answerII.toLowerCase().equals(inpAnswer.getText().toString().trim().toLowerCase());

                // Non-short-circuit OR; all three flags are already computed, so the result is the
                // same as with ||.
                if (check | checkI | checkII) {
                    // Saves the level just solved, before id changes; the meaning of the value 1
                    // is defined by Queries.
                    queries.saveLevel(db, id, 1);
                    // Levels 1 to 99 advance to the next one. Solving level 100 goes to the end
                    // screen instead, so id never goes past 100.
                    if (id < 100){
                        id = id + 1;
                        // Each of the three views fades out in zero time. Its end listener then
                        // sets the content for the new id and fades back in over 1000, 2000 or
                        // 1500 ms. setListener(null) on the fade-in stops the view's reused
                        // animator from running this listener again.
                        tvLevelNum.animate().alpha(0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                try {
                                    tvLevelNum.setText("УРОВЕНЬ " + id);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                tvLevelNum.animate().alpha(1f).setDuration(1000).setListener(null);
                            }
                        });
                        tvTask.animate().alpha(0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                try {
                                    tvTask.setText(getResources().getString(R.string.class.getField("t" + id).getInt(null)));
                                    tvTask.setTextColor(Color.WHITE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                tvTask.animate().alpha(1f).setDuration(2000).setListener(null);
                            }
                        });
                        imgTask.animate().alpha(0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                try {
                                    imgTask.setImageResource(R.drawable.class.getField("l" + id).getInt(null));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                imgTask.animate().alpha(1f).setDuration(1500).setListener(null);
                            }
                        });


                        // The same content is set right away, so the views already show the new
                        // level before the fade-out callbacks run.
                        try {
                            tvLevelNum.setText("УРОВЕНЬ " + id);
                            tvTask.setText(getResources().getString(R.string.class.getField("t" + id).getInt(null)));
                            tvTask.setTextColor(Color.WHITE);
                            imgTask.setImageResource(R.drawable.class.getField("l" + id).getInt(null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The field is cleared for the next level. tvTask went back to white above
                        // because a hint turns it red.
                        inpAnswer.setText("");
                        inpAnswer.clearFocus();
                        // Checks the new id, so solving levels 2, 5 and 8 (landing on 3, 6 and 9)
                        // shows an interstitial if one is loaded; otherwise the advance happens
                        // without an ad.
                        if (id%3==0){
                            if(mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }else{
                                Log.d("TAGADNOT", "The interstitial wasn't loaded yet.");
                            }
                        }
                    }else{
                        try {
                            // End screen after level 100, built with the same zero-length fade-out
                            // and fade-in pattern.
                            tvLevelNum.animate().alpha(0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    try {
                                        tvLevelNum.setText("КОНЕЦ");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    tvLevelNum.animate().alpha(1f).setDuration(1000).setListener(null);
                                }
                            });
                            tvTask.animate().alpha(0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    try {
                                        tvTask.setText("Ну вот Вы и ответили на 100 вопрос, поздравляю!!! Надеюсь, Вам было интересно :)");
                                        tvTask.setTextColor(Color.BLUE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    tvTask.animate().alpha(1f).setDuration(2000).setListener(null);
                                }
                            });
                            imgTask.animate().alpha(0f).setDuration(0).setListener(new AnimatorListenerAdapter() {
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    try {
                                        imgTask.setImageResource(R.drawable.congrats);
                                        // The input and answer button are hidden only when the
                                        // fade-out ends; the hint button stays visible.
                                        inpAnswer.setVisibility(View.GONE);
                                        btnAnswer.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    imgTask.animate().alpha(1f).setDuration(1500).setListener(null);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // id stays at 100 here, so a repeated answer would save level 100 again.
                        inpAnswer.setText("");
                        inpAnswer.clearFocus();
                    }

                } else {
                    // rotation() sets an absolute angle. The first wrong answer spins the image
                    // from 0 to 360 and then back to -360. A later one starts at -360, so it turns
                    // 720 degrees to 360 before returning. tvTask does the same in the opposite
                    // direction.
                    imgTask.animate().rotation(360).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            imgTask.animate().rotation(-360).setDuration(500).setListener(null);
                        }
                    });

                    tvTask.animate().rotation(-360).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            tvTask.animate().rotation(360).setDuration(500).setListener(null);
                        }
                    });


                    Toast toast = Toast.makeText(getApplicationContext(), "Вы ответили неверно, подумайте еще немного или используйте подсказку" , Toast.LENGTH_LONG);
                    // Centered so the message appears over the puzzle.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
                break;
            case R.id.btnHelpAdv:
                showAd();
                break;

        }

        }
    };

    /**
     * Hides the action bar immediately, then applies the immersive system UI flags 100 ms later
     * through mHideHandler.
     */
    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }
}
