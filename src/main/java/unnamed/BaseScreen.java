/*
 * Base screen that owns one view for an activity and moves between screens by handing NavEvent
 * objects to a single ResultListener, instead of switching views itself. pushScreen and
 * goBackWithCode both go through dispatchResult. dispatchResult first calls the onLeave hook, then
 * passes the event to the listener if one is set, and the listener picks what to show next.
 * Screens form a chain through the parent field, and findAncestorByName walks up that chain by
 * simple class name. showView and redraw put the view into the activity and apply the title that
 * setTitleRes stored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import ru.zalvolia.keeper.mobile.R;

public class BaseScreen implements View.OnClickListener{

    protected final Activity activity;
    protected BaseScreen parent;
    protected final View view;
    protected ResultListener listener;
    /**
     * Stays null until setTitleRes runs. While it is null, updateTitle leaves the window title as
     * it is.
     */
    CharSequence title = null;

    /**
     * свойства экрана
     */
    protected int flags = 0;

    public BaseScreen(int viewId,  Activity a) {
        this(a, inflateScreenView(viewId, a), null);
    }

    public BaseScreen( Activity a) {
        this(a, null, null);
    }

    private BaseScreen( Activity a,  View v,  BaseScreen parent){
        this.activity = a;
        this.parent = null;
        this.view = v;
    }

    protected static View inflateScreenView(int viewId,  Context activity) {
         View ret = inflateLayout(viewId, activity);
        // Returns null only when inflateLayout does, and then nothing is made focusable.
        if (ret != null) {
            ret.setFocusable(true);
            ret.setFocusableInTouchMode(true);
        }
        return ret;
    }

    /**
     * The walk starts at the screen's parent, so a screen never matches its own name. A null
     * parent ends the walk and the method returns null. Only getSimpleName is compared, so classes
     * with the same simple name in different packages match alike.
     */
    public static BaseScreen findAncestorByName( BaseScreen screen,  String name) {
         BaseScreen ancestor = screen;
         BaseScreen target = null;
        String clsName;

        do {
            ancestor = ancestor.parent;
            if (ancestor == null)
                break;
            clsName = ancestor.getClass().getSimpleName();
            if (clsName.compareTo(name) == 0){
                target = ancestor;
                break;
            }
        }while(true);

        return target;
    }

    protected static View inflateLayout(int viewId,  Context activity) {
         LayoutInflater li = LayoutInflater.from(activity);
        return li.inflate(viewId, null);
    }

    public void showView() {
        if (view != null) {
            activity.setContentView(view);
            updateTitle();
        }
    }

    public final void pushScreen(int requestId,  BaseScreen target, boolean replaceParent) {

        // The target is linked back to this screen only when replaceParent is true. The event
        // names this screen's parent as from, not this screen itself.
        if ( target != null && replaceParent )
            target.parent = this;
        dispatchResult(new NavEvent(0, parent, target));
    }

    public final void setResultListener( ResultListener listener) {
        this.listener = listener;
    }

    /**
     * onLeave runs even when no listener is set, so a screen's cleanup happens on every push or
     * back.
     */
    protected final void dispatchResult( NavEvent event) {
        onLeave();
        if (listener != null)
            listener.onResult(event);
    }

    public void redraw( Object data) {
        if (view != null)
            activity.setContentView(view);

        updateTitle();
    }

    public boolean handleBackKey(int keyCode) {
        boolean handled = false;

        // Any other key returns false, which leaves it for the caller to handle.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            handled = true;
        }

        return handled;
    }

    protected void onLeave() {
        ;
    }

    protected final void setTitleRes(int resId){

        if (activity != null){
            title = activity.getString(resId);
        }
    }

    void goBack() {
        goBackWithCode(0);
    }

    /**
     * A null target in the event means a return to parent. SplashScreen passes code 2 here, while
     * plain goBack passes 0.
     */
    final void goBackWithCode(int resultCode) {
        dispatchResult(new NavEvent(resultCode, parent, null));
    }

    protected final void updateTitle() {
        Window window;

        if (activity != null && title != null) {
            window = activity.getWindow();
            window.setTitle(title);
        }
    }

    public final void touchView() {
    }

    public final int getFlags() {
        return flags;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (R.id.button_left == id) {
            goBack();
        }
    }
}
