/*
 * Runs the screen for one connection attempt: onCreate builds a BumpManager and a WorkerThread,
 * then applies the user name, API key and action message from the launching Intent. Manager
 * callbacks don't touch views. They post numbered messages to a BumpAPIHandler, and the static
 * dispatch methods let outside classes that hold the activity reach the private view-switching
 * methods. Those methods swap the content container between the main view, the failure view and
 * freshly inflated notice views. The activity ends only through onConnectFinished, which returns
 * the connection or the failure reason, joins the worker and shuts the manager down.
 */
package com.bumptech.bumpapi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;
import unnamed.BumpAPIClickListener;
import unnamed.BumpAPIHandler;
import unnamed.BumpListener;
import unnamed.BumpManager;
import unnamed.BumpStatusListener;
import unnamed.ConnectFailure;
import unnamed.IconAnimator;
import unnamed.WorkerThread;

public class BumpAPI extends Activity implements BumpListener, BumpStatusListener {

    /**
     * Request code sent by openEditor and the only one onActivityResult acts on.
     */
    private static final int ACTIVITY_RESULT_USER_NAME = 1;

    private BumpManager manager;

    /**
     * Set by showBanner and cleared by hideMessage, so a second hideMessage call starts no
     * animation.
     */
    private boolean messageShown;
    /**
     * Inflated once in onCreate and re-added by showWaiting and showReconnect; messageText and
     * userNameText live inside it, so they stay valid while it is detached.
     */
    private View mainView;
    /**
     * Inflated once and reused by showFailure, which only changes its text; notice screens inflate
     * a new layout on each call.
     */
    private View failureView;

    private TextView messageText;
    private TextView userNameText;
    private TextView titleText;
    /**
     * Stays null until the first showErrorText call creates it.
     */
    private TextView errorText;

    private String userName;
    private String apiKey;

    private ViewGroup contentContainer;

    private ProgressBar progressBar;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private View statusView;
    private View backgroundView;

    /**
     * Started in onCreate; joinWorker waits for it before calling manager.shutdown.
     */
    private Thread workerThread;

    /**
     * Null until onCreate assigns it, and every show method and setActionMessage reads it.
     */
    public Resources resources;

    private final Handler handler = new BumpAPIHandler(this);

    /**
     * One listener instance is set on all five buttons (cancel, simulate, edit name, retry,
     * failure cancel), so it must tell them apart by the view it receives.
     */
    private final android.view.View.OnClickListener clickListener = new BumpAPIClickListener(this);

    // ============================================================================================
    // Accessors for the helper classes that drive this activity

    public static Thread getWorkerThread(BumpAPI api) {
        // These static helpers take the activity as a parameter so that classes outside it can
        // read its private fields and call its private methods.
        return api.workerThread;
    }

    public static void dispatchCheckDeviceId(BumpAPI api, View view) {
        api.checkDeviceId(view);
    }

    public static void dispatchShowBanner(BumpAPI api, CharSequence sequence) {
        api.showBanner(sequence);
    }

    public static void dispatchShowErrorDetail(BumpAPI api, String message) {
        api.showErrorDetail(message);
    }

    public static void dispatchShowWaiting(BumpAPI api) {
        api.showWaiting();
    }

    public static void dispatchCancelFromView(BumpAPI api, View view) {
        api.cancelFromView(view);
    }

    public static void dispatchShowFailure(BumpAPI api, String message) {
        api.showFailure(message);
    }

    public static void dispatchShowReconnect(BumpAPI api) {
        api.showReconnect();
    }

    public static void dispatchOpenEditor(BumpAPI api, View view) {
        api.openEditor(view);
    }

    public static void dispatchShowNotice(BumpAPI api, String message) {
        api.showNotice(message);
    }

    public static void dispatchShowRecovering(BumpAPI api) {
        api.showRecovering();
    }

    public static void dispatchCancelAndNotify(BumpAPI api, View view) {
        api.cancelAndNotify(view);
    }

    public static void dispatchHideMessage(BumpAPI api) {
        api.hideMessage();
    }

    public static void dispatchStopSession(BumpAPI api, View view) {
        api.stopSession(view);
    }

    public static BumpManager getManager(BumpAPI api) {
        return api.manager;
    }

    // ============================================================================================
    // BumpAPI

    private void cancelFromView(View view) {
        // The reason depends on connectivity: with a network this counts as a user cancel, without
        // one as network unavailable. Either way onConnectFinished sets the result and finishes;
        // the back key calls this with a null view, which is never read.
        if (manager.isNetworkAvailable())
            onConnectFinished(ConnectFailure.FAIL_USER_CANCELED);
        else
            onConnectFinished(ConnectFailure.FAIL_NETWORK_UNAVAILABLE);
    }

    // Only acts on devices without a usable android_id.
    private void checkDeviceId(View view) {
        // ANDROID_ID is read twice. A bump is simulated only when it is null or equals this one
        // fixed value, so on other devices the simulate button does nothing.
        if (Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID) == null || Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID).equals("9774d56d682e549c"))
            manager.simulateBump();
    }

    private void hideMessage() {
        if (messageShown)
        {
            messageShown = false;
            // Drops the delayed message 9 that showBanner queued, so it cannot arrive after the
            // banner is already hidden by hand.
            handler.removeMessages(9);
            AnimationSet set = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.bannerOut);
            ViewGroup v = (ViewGroup)findViewById(R.id.banner);
            v.startAnimation(set);
        }
    }

    private void openEditor(View view) {
        Intent i = new Intent(this, EditTextActivity.class);
        i.putExtra("EXTRA_DEFAULT", userName);
        i.putExtra("EXTRA_PROMPT", resources.getString(R.string.userNamePrompt));
        startActivityForResult(i, ACTIVITY_RESULT_USER_NAME);
    }

    private void stopSession(View view) {
        manager.stopSession();
    }

    private void showBanner(CharSequence sequence) {
        messageShown = true;
        // Clearing any earlier message 9 restarts the timer. For example, with banners at 0 s and
        // 2 s, the first one's message would otherwise arrive at 3 s, only one second into the
        // second banner.
        handler.removeMessages(9);
        AnimationSet set = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.bannerIn);
        TextView t = (TextView)findViewById(R.id.bannerText);
        t.setText(sequence);
        ViewGroup v = (ViewGroup)findViewById(R.id.banner);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(set);
        // Queues message 9 to arrive 3000 ms after this banner appears.
        handler.sendEmptyMessageDelayed(9, 3000L);
    }

    private void showErrorDetail(String message) {
        titleText.setText(resources.getString(R.string.errorTitle));
        progressBar.setVisibility(View.GONE);
        leftIcon.setAnimation(null);
        rightIcon.setAnimation(null);
        statusView.setVisibility(View.VISIBLE);
        // Removes the animated background that showRecovering installs.
        backgroundView.setBackgroundDrawable(null);
        // Inflated without a parent on every call; removeAllViews below discards the previous
        // notice.
        View v = getLayoutInflater().inflate(R.layout.notice, null);
        TextView t = (TextView)v.findViewById(R.id.noticeText);
        t.setText(resources.getString(R.string.errorDetailFormat, message));
        contentContainer.removeAllViews();
        contentContainer.addView(v);
    }

    private void showFailure(String message) {
        // Uses the resource id directly, which shows the same text as the getString form used by
        // the sibling methods.
        titleText.setText(R.string.errorTitle);
        progressBar.setVisibility(View.GONE);
        leftIcon.setAnimation(null);
        rightIcon.setAnimation(null);
        statusView.setVisibility(View.VISIBLE);
        backgroundView.setBackgroundDrawable(null);
        // failureView keeps its retry and cancel listeners from onCreate, so only the text needs
        // updating here.
        TextView t = (TextView)failureView.findViewById(R.id.failureText);
        t.setText(resources.getString(R.string.failureFormat, message));
        contentContainer.removeAllViews();
        contentContainer.addView(failureView);
    }

    private void showNotice(String message) {
        titleText.setText(resources.getString(R.string.errorTitle));
        progressBar.setVisibility(View.GONE);
        leftIcon.setAnimation(null);
        rightIcon.setAnimation(null);
        statusView.setVisibility(View.VISIBLE);
        backgroundView.setBackgroundDrawable(null);

        View v = getLayoutInflater().inflate(R.layout.notice, null);
        TextView t = (TextView)v.findViewById(R.id.noticeText);
        t.setText(resources.getString(R.string.noticeFormat, message));
        contentContainer.removeAllViews();
        contentContainer.addView(v);
    }

    private void showReconnect() {
        // Both animation sets are passed to IconAnimator, the "in" set with the right icon and the
        // "out" set with the left.
        AnimationSet out = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.iconOut);
        AnimationSet in = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.iconIn);
        new IconAnimator(rightIcon, in, leftIcon, out).start();
        titleText.setText(resources.getString(R.string.connectedTitle));
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.INVISIBLE);
        backgroundView.setBackgroundDrawable(null);
        contentContainer.removeAllViews();
        contentContainer.addView(mainView);
        // The main view is shown before the manager is told to continue; showWaiting follows the
        // same order but calls startSearching.
        manager.continueConnecting();
    }

    private void showRecovering() {
        titleText.setText(resources.getString(R.string.errorTitle));
        progressBar.setVisibility(View.GONE);
        leftIcon.setAnimation(null);
        rightIcon.setAnimation(null);
        statusView.setVisibility(View.INVISIBLE);
        // The cast assumes the bumpBackground drawable is an AnimationDrawable; any other drawable
        // type would throw ClassCastException.
        backgroundView.setBackgroundResource(R.drawable.bumpBackground);
        ((AnimationDrawable)backgroundView.getBackground()).start();

        View v = getLayoutInflater().inflate(R.layout.notice, null);
        TextView t = (TextView)v.findViewById(R.id.noticeText);
        t.setText(resources.getString(R.string.recoveringText));
        contentContainer.removeAllViews();
        contentContainer.addView(v);
    }

    private void showWaiting() {
        titleText.setText(resources.getString(R.string.waitingTitle));
        progressBar.setVisibility(View.VISIBLE);
        leftIcon.setAnimation(null);
        rightIcon.setAnimation(null);
        statusView.setVisibility(View.INVISIBLE);
        backgroundView.setBackgroundDrawable(null);
        contentContainer.removeAllViews();
        contentContainer.addView(mainView);
        manager.startSearching();
    }

    /**
     * A null value leaves the previous name in place, so a missing Intent extra changes nothing.
     * Otherwise the label and the manager get the same string.
     */
    private void setUserName(String newUserName) {
        if (newUserName != null) {
            userName = newUserName;
            userNameText.setText(userName);
            manager.setUserName(userName);
        }
    }

    /**
     * Same null rule as setUserName; the key goes only to the manager and is never shown on
     * screen.
     */
    private void setApiKey(String newApiKey) {
        if (newApiKey != null) {
            apiKey = newApiKey;
            manager.setApiKey(apiKey);
        }
    }

    /**
     * Null falls back to the defaultActionMessage string resource.
     */
    private void setActionMessage(String message) {
        if (message == null) {
            message = resources.getString(R.string.defaultActionMessage);
        }
        messageText.setText(message);
    }

    private void cancelAndNotify(View view) {
        // Unlike cancelFromView, this keeps the activity open and only shows the cancel banner.
        manager.cancel();
        showBanner(resources.getText(R.string.cancelBanner));
    }

    /**
     * Blocks the calling thread until the worker ends. An interrupt is swallowed, and
     * manager.shutdown runs in both cases.
     */
    public void joinWorker() {
        try {
            workerThread.join();
        }
        catch(InterruptedException e) {
        }
        manager.shutdown();
    }

    public void postStatusMessage(int messageId, String messageParam) {
        // Fills the string resource's single format argument, then sends the text as message 7,
        // the same code onMessage uses.
        String message = resources.getString(messageId, messageParam);
        Message msg = handler.obtainMessage(7, message);
        handler.sendMessage(msg);
    }

    /**
     * The first call creates a red, bold, centred TextView and later calls only change its text.
     * This requires the root view to be a RelativeLayout.
     */
    public void showErrorText(String message) {
        if (errorText == null) {
            errorText = new TextView(this);
            errorText.setTextColor(ColorStateList.valueOf(Color.RED));
            errorText.setTypeface(Typeface.DEFAULT_BOLD);
            errorText.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout root = (RelativeLayout)findViewById(R.id.root);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the error line below the content container.
            params.addRule(RelativeLayout.BELOW, R.id.content);
            root.addView(errorText, params);
        }

        errorText.setText(message);
    }

    // ============================================================================================
    // Listener callbacks

    @Override
    public void onConnectFinished(ConnectFailure reason) {
        Intent i = new Intent();

        // FAIL_NONE returns RESULT_OK with the manager's connection under EXTRA_CONNECTION; every
        // other reason returns RESULT_CANCELED with the reason under EXTRA_REASON.
        switch (reason) {
            case FAIL_NONE: {
                i.putExtra("EXTRA_CONNECTION", manager.getConnection());
                setResult(Activity.RESULT_OK, i);
                break;
            }
            default: {
                i.putExtra("EXTRA_REASON", reason);
                setResult(Activity.RESULT_CANCELED, i);
            }
        }

        // The worker is joined and the manager shut down before finish.
        joinWorker();
        finish();
    }

    @Override
    public void onConnectionLost() {
        // Message 9 is queued before message 4, so the handler receives them in that order.
        handler.sendEmptyMessage(9);
        handler.sendEmptyMessage(4);
    }

    @Override
    public void onFailure(String status) {
        // Each callback maps to a fixed code: searching 1, bumped 2, error 3, failure 5, notice 6,
        // message and status 7. Any status text travels as the message's obj.
        Message msg = handler.obtainMessage(5, status);
        handler.sendMessage(msg);
    }

    @Override
    public void onBumped() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onNotice(String status) {
        Message msg = handler.obtainMessage(6, status);
        handler.sendMessage(msg);
    }

    @Override
    public void onSearching() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onError(String status) {
        Message msg = handler.obtainMessage(3, status);
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(String status) {
        Message msg = handler.obtainMessage(7, status);
        handler.sendMessage(msg);
    }

    @Override
    public void onStatus(String status) {
        // Unlike onMessage, this formats the text through the statusFormat resource first.
        postStatusMessage(R.string.statusFormat, status);
    }

    // ============================================================================================
    // Activity

    @Override // Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes for any other request are ignored.
        switch (requestCode) {
            case ACTIVITY_RESULT_USER_NAME: {
                if (resultCode == RESULT_OK) {
                    // EditTextActivity always attaches an Intent when it returns RESULT_OK. A
                    // missing extra yields null, which setUserName ignores.
                    setUserName(data.getStringExtra("EXTRA_RESULT"));
                }
            }
        }
    }

    @Override // Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (manager == null) {
            // The activity fills three parameters because it is both the context and both listener
            // types; the handler and the value 8 follow.
            manager = new BumpManager(this, this, this, handler, 8);
            workerThread = new WorkerThread(this);
            workerThread.start();
        }

        // The layout must be set before any findViewById call; the cancel and simulate buttons
        // share clickListener.
        setContentView(R.layout.main);
        findViewById(R.id.cancelButton).setOnClickListener(clickListener);
        findViewById(R.id.simulateButton).setOnClickListener(clickListener);

        messageShown = false;

        titleText = (TextView)findViewById(R.id.title);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        leftIcon = (ImageView)findViewById(R.id.leftIcon);
        rightIcon = (ImageView)findViewById(R.id.rightIcon);
        statusView = findViewById(R.id.status);
        backgroundView = findViewById(R.id.background);
        contentContainer = (ViewGroup)findViewById(R.id.content);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated detached; showWaiting or showReconnect later adds it to contentContainer.
        mainView = inflater.inflate(R.layout.content, null);
        mainView.findViewById(R.id.editNameButton).setOnClickListener(clickListener);
        messageText = (TextView)mainView.findViewById(R.id.actionMessage);
        userNameText = (TextView)mainView.findViewById(R.id.userName);

        failureView = inflater.inflate(R.layout.failure, null);
        failureView.findViewById(R.id.retryButton).setOnClickListener(clickListener);
        failureView.findViewById(R.id.failureCancelButton).setOnClickListener(clickListener);

        // Assigned before the Intent extras are applied, because setActionMessage may need it for
        // its default text.
        resources = getResources();

        Intent i = getIntent();
        try
        {
            // Blocks onCreate until the worker thread started above ends; an interrupt is ignored.
            workerThread.join();
        }
        catch (InterruptedException interruptedexception)
        {
        }

        // Applied last, because setUserName writes to userNameText, which is found in mainView
        // above.
        setUserName(i.getStringExtra("EXTRA_USER_NAME"));
        setApiKey(i.getStringExtra("EXTRA_API_KEY"));
        setActionMessage(i.getStringExtra("EXTRA_ACTION_MSG"));
    }

    @Override // Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed so the default finish does not run; the activity instead ends
            // through cancelFromView and onConnectFinished with a result set.
            case KeyEvent.KEYCODE_BACK: {
                cancelFromView(null);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override // Activity
    public void onPause() {
        // The manager pauses before super.onPause and resumes after super.onResume.
        manager.pause();
        super.onPause();
    }

    @Override // Activity
    public void onResume() {
        super.onResume();
        manager.resume();
    }

    @Override // Activity
    public void onStop() {
        // No extra work here; the manager is shut down only through joinWorker.
        super.onStop();
    }
}
