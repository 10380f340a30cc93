/*
 * Requests details of one transfer and, once the reply arrives, shows them in a layout chosen by
 * the transfer type. The panel stays hidden until then: showView does nothing and onResult calls
 * the base showView itself. A failed request goes back with code 1; on success the reply values
 * fill placeholders in the layout's text views, and the right button can open a TransferScreen
 * using the reference taken from the reply.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.zalvolia.keeper.mobile.R;

public final class TransferDetailsPanel extends BaseScreen implements ResultCallback
{
    /**
     * Layout inflated for the reply; -1 when the type matches no known pattern.
     */
    private final int layoutId;
    protected String reference;
    private final String transferType;

    public TransferDetailsPanel(
        Activity activity, String transferType /*"0", "1", "1000", "11xxx*/,
        String wmtranid, String type)
    {
        super(R.layout.info_panel, activity);

        int layoutId = -1;

        if(transferType.compareTo("0") == 0)
        {
            layoutId = R.layout.transfer_details_0;
        }
        else if(transferType.compareTo("1") == 0)
        {
            layoutId = R.layout.transfer_details_1;
        }
        else if(transferType.compareTo("1000") == 0)
        {
            layoutId = R.layout.transfer_details_11_111;
        }
        else if(true == transferType.startsWith("11"))
        {
            layoutId = R.layout.transfer_details_11_111;
        }
        else if(true == transferType.startsWith("10"))
        {
            layoutId = R.layout.transfer_details_10_100;
        }

        this.layoutId = layoutId;
        this.transferType = type;

        // Capacity covers the 32 fixed characters (16 + 9 + 6 + 1) plus the two values; it is only
        // a sizing hint.
        final StringBuffer sb = new StringBuffer(33 + wmtranid.length() + type.length());
        final String request = sb.append("transferdetails;").append("wmtranid=").append(wmtranid).append(";type=").append(type).append(';').toString();
        final RequestTask task = new RequestTask(this.activity, this);
        task.execute(new RequestParams[]{
            new RequestParams(request, new BaseReplyParser(1), this.activity)
        });
    }//constructor;


    @Override
    public final void showView()
    {
        // Does nothing so the base screen is not shown before the details arrive; onResult shows
        // it.
        return;
    }//showView;


    @Override
    public final void onResult(Reply r)
    {
        if(r == null || r.getStatus() != 0)
        {
            goBackWithCode(1);
            return;
        }

        {//Request succeeded. Let's parse the response.
            final String[] params = r.getValues();
            if(params != null)
            {
                // Only direct children of the inflated layout are processed; text views nested
                // deeper keep their placeholders unfilled.
                final ViewGroup view = (ViewGroup)BaseScreen.inflateLayout(this.layoutId, activity);
                final int count = view.getChildCount();
                for(int i = 0; i < count; i++)
                {
                    final View childView = view.getChildAt(i);
                    if(childView instanceof TextView)
                    {
                        final TextView textView = (TextView)childView;
                        final String text = textView.getText().toString();
                        textView.setText(BaseReplyParser.fillPlaceholders(text, params, null, 0));
                    }
                }

                final ScrollView sv = (ScrollView)this.view.findViewById(R.id.scrollView);
                sv.addView(view);
                //find transferreference
                if(params.length > 2)
                {
                    // The third value is kept as the reference for the view-deal button; with two
                    // or fewer values it stays null.
                    this.reference = params[2];
                }
                // A first value of "11" enables the view-deal button; the button argument adds 2
                // for it and 1 for standard buttons, so both together give 3.
                boolean viewDeal = params[0].compareTo("11") == 0;
                boolean standardButtons = Prefs.isStandardButtonsShown(this.activity);
                if(viewDeal || standardButtons)
                {
                    int buttons = 0;//for "view deal"
                    if(viewDeal) buttons += 2;
                    if(standardButtons) buttons += 1;
                    ButtonBar.addButtonBar(
                        this.activity, this.view, R.id.scrollLayout, R.layout.status_bar,
                        1, buttons,
                        Prefs.isStatusBarCenterSingleButton(this.activity), this);
                    ButtonBar.findButton(this.view, 2/*centerOrRightButton*/).setText(R.string.finish_button_text);
                }
            }
        }

        // Title and display happen on every successful reply, even when params is null and no
        // details were added.
        setTitleRes(R.string.t_84);
        super.showView();
    }//onResult;


    @Override
    public final void onClick(View v)
    {
        switch(v.getId())
        {
        default:
            break;

        case R.id.button_left: goBack(); break;
        case R.id.button_right: //view deal;
            {
                String reference = this.reference;
                // reference is null when the reply had fewer than three values.
                pushScreen(0, new TransferScreen(this.activity, this.transferType, reference), true);
            }
            break;
        }//switch(v.getId());
    }//onClick;
}//class TransferDetailsPanel;
