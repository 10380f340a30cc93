/*
 * Listens for incoming SMS and hands a ten-digit code, found by regular expressions, to the screen
 * that is current. It installs itself as that screen's ResultListener, keeps the previous listener
 * and forwards every NavEvent to it. On each event it updates its target, so it follows
 * navigation. When a message matches, the code goes to the target if that is a FirstRunMenuScreen
 * or a MasterCodeScreen. Otherwise it is stored as a pending value on the nearest
 * FirstRunMenuScreen ancestor.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MasterCodeSmsReceiver extends BroadcastReceiver implements ResultListener{

    private BaseScreen target;
    private Pattern[] masterCodePatterns;
    protected ResultListener forwardListener;

    public MasterCodeSmsReceiver( BaseScreen screen,  int useCid){
        super();
        setTarget(screen, useCid);
    }

    public final void setTarget( BaseScreen target,  int useCid){
        // The identity check keeps a second call on the same screen from storing this receiver as
        // its own forward listener. Without it, each event would loop back into onResult forever.
        if (target.listener != this){
            this.forwardListener = target.listener;
            target.setResultListener(this);
        }

         int size = 3;
        masterCodePatterns = new Pattern[size];
        // useCid picks the pattern set: three patterns when it is 0, two otherwise. Each pattern
        // captures exactly ten digits in group 1.
        if (useCid == 0){
            masterCodePatterns[0] = Pattern.compile("\u041c\u0430\u0441\u0442\u0435\u0440-\u043a\u043e\u0434:(\\d{10})");
            masterCodePatterns[1] = Pattern.compile("master code is:(\\d{10})");
            masterCodePatterns[2] = Pattern.compile("Master-kod:(\\d{10})");
        } else {
            size = 2;
            masterCodePatterns = new Pattern[size];
            masterCodePatterns[0] = Pattern.compile("\u043c\u0430\u0441\u0442\u0435\u0440-\u043a\u043e\u0434:(\\d{10})");
            masterCodePatterns[1] = Pattern.compile("master code:(\\d{10})");
        }

        this.target = target;
    }

    @Override
    public final void onResult( final NavEvent event){
        // The target follows the destination screen when there is one, otherwise the screen being
        // returned to. If both are null, target becomes null and later codes are dropped.
        this.target = (event.to != null) ? event.to : event.from;

        if (this.forwardListener != null){
            forwardListener.onResult(event);
        }
    }

    @Override
    public final void onReceive( Context context,  Intent intent){
        Bundle bundle = intent.getExtras();
        if (bundle != null){
             // Raw PDUs arrive under "pdus", and each one is decoded on its own.
             Object[] pdus = (Object[])bundle.get("pdus");
             SmsMessage[] messages = new SmsMessage[pdus.length];
             // A local copy, so that moving up to an ancestor below does not change the field.
             BaseScreen target = this.target;
             Matcher matcher;
             String matched;

            for (int i = 0; i < pdus.length; i++){
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                 String smsBody = messages[i].getMessageBody();

                if (smsBody != null && smsBody.length() > 0){
                    // Only the first matching pattern in the first matching message is used. The
                    // method returns right after that, whether or not a screen took the code.
                    for(int idx = 0; idx < masterCodePatterns.length; idx++){
                        matcher = masterCodePatterns[idx].matcher(smsBody);
                        if(matcher.find()){
                            matched = matcher.group(1);
                            if(target != null){
                                if (target instanceof FirstRunMenuScreen){
                                    ((FirstRunMenuScreen) target).openOption(1, matched);
                                    return;
                                }

                                if (target instanceof MasterCodeScreen){
                                    ((MasterCodeScreen) target).onMasterCode(matched);
                                    return;
                                }

                                // A target with no parent drops the code.
                                if (target.parent != null){
                                    if (target.parent instanceof FirstRunMenuScreen){
                                        ((FirstRunMenuScreen) target.parent).setPendingValue(matched);
                                    } else{
                                        // The search skips target itself and compares simple class
                                        // names.
                                        target = BaseScreen.findAncestorByName(target, FirstRunMenuScreen.class.getSimpleName());
                                        if (target != null)
                                            ((FirstRunMenuScreen) target).setPendingValue(matched);
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

}
