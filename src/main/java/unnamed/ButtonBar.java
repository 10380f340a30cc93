/*
 * Builds the bottom button bar for a screen. It inflates the status bar layout, shows or hides its
 * left and right buttons according to a bit mask, and wires their clicks to one listener. It also
 * links keyboard focus between the buttons and the screen's scrolling content, then appends the
 * bar to that content. findButton maps 1 to the left button and 2 to the right one. Screens also
 * call findButton after the bar is added, to change a button's caption or enabled state.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ru.zalvolia.keeper.mobile.R;

public final class ButtonBar {

    /**
     * Any value other than 1 or 2 yields null, and so does a layout that lacks the id.
     */
    public static Button findButton( View root,  int which) {

         Button target;

        switch (which) {
            case 1: {
                target = (Button) root.findViewById(R.id.button_left);
                break;
            }
            case 2: {
                target = (Button) root.findViewById(R.id.button_right);
                break;
            }
            default:
                target = null;
        }

        return target;
    }

    /**
     * In buttonsMask, bit 1 is the left button and bit 2 the right one, and a mask of 0 adds
     * nothing at all. The scroller is always looked up by R.id.scrollLayout.
     */
    public static void addButtonBar( Activity a,
                              View root,
                             int scrollerId,
                             int statusId,
                             int bottomMargin,
                             int buttonsMask,
                             boolean singleButtonCentered,
                             View.OnClickListener listener){

        if (buttonsMask != 0){
             View statusBar;

            statusBar = BaseScreen.inflateLayout(R.layout.status_bar, a);

            if (statusBar != null){
                // The layout resource id is reused as the view id, so the bar can later be found
                // under R.layout.status_bar.
                statusBar.setId(R.layout.status_bar);
                 Button leftButton = findButton(statusBar, 1);
                 Button rightButton = findButton(statusBar, 2);
                int missingVisibility = View.INVISIBLE;

                 boolean bRightShown;
                 boolean bLeftShown;

                bRightShown = 2 == (buttonsMask & 2);
                bLeftShown = 1 == (buttonsMask & 1);

                // Centering only applies to a lone button. With mask 3 both buttons are shown, and
                // the spacers stay as the layout has them.
                if(bRightShown && bLeftShown){
                    singleButtonCentered = false;
                }

                // GONE removes the hidden button's slot, and the two spacers made visible below
                // then center the remaining button. INVISIBLE would keep the slot and leave the
                // button off-center.
                if(singleButtonCentered){
                    missingVisibility = View.GONE;
                }

                bindButton(rightButton, listener, bRightShown, missingVisibility);
                bindButton(leftButton, listener, bLeftShown, missingVisibility);

                if(singleButtonCentered){
                    View view = statusBar.findViewById(R.id.leftSpacer);
                    view.setVisibility(View.VISIBLE);

                    view = statusBar.findViewById(R.id.rightSpacer);
                    view.setVisibility(View.VISIBLE);
                }

                 ViewGroup scroller = (ViewGroup) root.findViewById(R.id.scrollLayout);
                 View firstFocusable = ViewStyler.findFirstFocusable(scroller);
                 View lastFocusable = ViewStyler.findLastFocusable(scroller);

                 View first;

                // The right button is the first focus stop whenever bit 2 is set, otherwise the
                // left one. For example, mask 3 or 2 gives the right button and mask 1 gives the
                // left.
                first = (buttonsMask & 2) == 0 ? leftButton : rightButton;
                if (firstFocusable != null){
                    firstFocusable.setNextFocusUpId(first.getId());
                    firstFocusable.setNextFocusLeftId(first.getId());
                    first.setNextFocusDownId(firstFocusable.getId());
                    first.setNextFocusRightId(firstFocusable.getId());
                }

                // Moving down or right from the last focusable content view always leads to the
                // left button, whatever the mask.
                if (lastFocusable != null){
                    lastFocusable.setNextFocusDownId(leftButton.getId());
                    lastFocusable.setNextFocusRightId(leftButton.getId());
                    leftButton.setNextFocusUpId(lastFocusable.getId());
                    leftButton.setNextFocusLeftId(lastFocusable.getId());
                }

                (scroller != null ? scroller : (ViewGroup)root).addView(statusBar);

                // Focus goes to the content when it has any focusable view, otherwise to the first
                // button.
                if (firstFocusable != null){
                    if(firstFocusable.hasFocus() == false)
                        firstFocusable.requestFocus();
                } else {
                    // The shown button takes the focus; the status bar layout must contain both
                    // buttons.
                    first.requestFocus();
                }
            }
        }
    }

    private static void bindButton(View button, View.OnClickListener listener, boolean isBound, int missingVisibility){

        // Bound buttons keep their layout visibility; only unbound ones get missingVisibility.
        if(button != null){
            if (true == isBound){
                if (listener != null){
                    button.setOnClickListener(listener);
                }
            } else {
                button.setVisibility(missingVisibility);
            }
        }
    }

}
