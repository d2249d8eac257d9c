package com.dalnefen.merlin.client.m5OuttakesUI;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFetchedRecordInfo;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCUnsupportedFeatureException;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCNullConnection;
import com.dalnefen.merlin.core.MOMCOuttakesManagerInterface;
import com.dalnefen.util.MOLogger;

import java.net.URL;
import java.util.logging.Logger;

/**
 * <p>Handles user interface events for the <i>m5OuttakesUI</i> plugin.</p>
 * 
 * <p>This class doesn't really do much.  Most of the work in this plugin is
 * done on the server, with the plugin doing little more then showing a menu
 * item and delivering the appropriate server URL to the browser to be viewed.
 */
public class m5OuttakesUIController extends MOMCWindowBasedController
  implements MOResponderInterface, MOMessageValidationInterface, 
    MOMCResponderMessagesInterface {
    /**
     * Standard constructor.
     */
    public m5OuttakesUIController(MOMCConnectionDocWindow window) throws Exception {
        super(window);

        _init();
    }

    /**
     * Convenience method to get the currently selected record info.
     */
    public MOMCFetchedRecordInfo getSelectedRecordInfo() {
        return selectionManager().selectedRecordInfo();
    }

    public boolean validateMessage(String message) {
        boolean retVal = true;
        // Messages other than the open-outtakes one are always reported valid; only that one
        // depends on the selection.
        if (OPEN_OUTTAKES_MESSAGE.equals(message)) {
            /* Can't open outtakes if there isn't a selected record or
               if there is and it doesn't have any scrounge data. */
            MOMCFetchedRecordInfo recInfo = getSelectedRecordInfo();
            // The null check comes first, so hasScroungerData is never reached without a record,
            // and a record with an empty or unreadable scroungeid disables the menu item.
            retVal = (recInfo != null) && hasScroungerData(recInfo);
        }
        return retVal;
    }
    
    /**
     * Fetches the Outtakes URL for the selected record, if there is one.  Then
     * opens that URL within a new browser window if possible.
     */
    public void openOuttakes(Object sender) {
        /* Make sure we have a selected record. */
        MOMCFetchedRecordInfo selectedRecordInfo = getSelectedRecordInfo();
        // The selection can change between validation and dispatch, so a missing record here ends
        // the action quietly with no notification.
        if (selectedRecordInfo == null) {
            return;
        }

        /* If we have a selected record, fetch the outtakes for it. */
        try {
            long cimageid = selectedRecordInfo.record().identifier();
            MOMCOuttakesManagerInterface mgr = connection().outtakesManager();

            // A null URL is treated as "no outtakes" and reported to the user, not as an error;
            // exceptions go to the catch below instead.
            URL url = mgr.getOuttakesURLForRecord(selectedRecordInfo.record());
            if (url == null) {
                String msg = "Could not open outtakes for record (" +
                cimageid + ")";
                logger().info(msg);
                
                /* Show a UI notification. */
                MOUIRealm uiRealm = uiRealm();
                MONotificationManager.postGeneralErrorNotification(uiRealm,
                    uiRealm, msg);
            } else {
                String msg = "Opening outtakes for record (" +
                cimageid + ")";
                logger().info(msg);

                /* Open the URL up in a new browser window. */
                uiRealm().openUrlInBrowser(url);
            }
        } catch (Exception e) {
            // Any failure from the record, the connection or the manager ends up here, and the
            // user sees the exception's message as the notification text.
            e.printStackTrace();

            MOUIRealm uiRealm = uiRealm();
            MONotificationManager.postGeneralErrorNotification(uiRealm,
                uiRealm, e.getMessage());
        }
    }

    public Object nextResponder() {
        return _nextResponder;
    }

    public void setNextResponder(Object responder) {
        _nextResponder = responder;
    }

    public void terminate() {
        // The controller registered itself as a responder in _init, so it must be removed before
        // the superclass tears down, or the window would keep routing menu messages to it.
        connectionDocWindow().removeResponder(this);
        super.terminate();
    }

    protected boolean hasScroungerData(MOMCFetchedRecordInfo recInfo) {
        boolean retVal = false;
        try {
            /* We assume that the scroungeid field is the key field that
               indicates whether an Outtakes URL exists so we look at whether it
               is set for the selected record. */
            String value = recInfo.record().stringValueForField("scroungeid");
            // An empty string counts the same as a missing value.
            if ((value != null) && (value.length() > 0)) {
                retVal = true;
            }
        } catch (Exception e) {
            // A failure reading the field is swallowed and reported as "no data", which keeps
            // validation from ever throwing.
            e.printStackTrace();
        }
        return retVal;
    }

    protected Logger logger() {
        return MOLogger.sharedLogger();
    }

    private void _init() throws Exception {
        /* Unless this is a null connection, we can't proceed without an
           Outtakes manager. */
        MOMCConnectionInterface connection = connection();
        // A null connection is allowed through without a manager; any real connection lacking one
        // fails construction, so no controller exists for that window.
        if (!(connection instanceof MOMCNullConnection) &&
            (connection.outtakesManager() == null)) {
            throw new MOMCUnsupportedFeatureException("The Outtakes feature is not supportd by this Merlin server.");
        }

        /* Begin listening to messages from the menu. */
        connectionDocWindow().addResponder(this);
    }

    private Object _nextResponder;
}
