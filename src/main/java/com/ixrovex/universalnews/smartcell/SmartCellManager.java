package com.ixrovex.universalnews.smartcell;

import android.app.Activity;
import android.os.Bundle;

import com.ensighten.Ensighten;

/**
 * This class manages all the decisions to show the appropriate smart cells
 */
public class SmartCellManager {

    /**
     * Static, and replaced on every getInstance call, so the one shared manager always works with
     * the activity passed most recently.
     */
    private static Activity mActivity = null;
    private static SmartCellManager mInstance = null;

    /**
     * We will need the activity to determine data availability
     *
     * @param activity - Activity used to determine availability and creating the smart cell
     * @return Instance class of this manager
     */
    public static SmartCellManager getInstance(Activity activity) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.smartcell.SmartCellManager", "getInstance",
                new Object[]{activity});
        mActivity = activity;
        if (mInstance == null) {
            mInstance = new SmartCellManager();
        }
        return mInstance;
    }

    /**
     * This method will return the correct smart cell based on the priority
     *
     * @param pageName - String to identify the page to determine availability
     * @return Instance of a Smart Cell.
     */
    public SmartCell getSmartCell(String pageName) {
        Ensighten.evaluateEvent(this, "getSmartCell", new Object[]{pageName});
        // A value of -1 means no cell has been chosen yet. A cell whose priority is -1 or lower
        // can never be returned.
        int order = -1;
        SmartCell smartCell = null;

        Bundle smartCellParams = new Bundle();
        smartCellParams.putString(SmartCell.SMART_CELL_PAGE_NAME_KEY, pageName);

        if (NotificationSmartCell.isCandidate(mActivity, smartCellParams)) {
            smartCell = new NotificationSmartCell(mActivity, smartCellParams);
            order = smartCell.getPriority();
        }

        // When priorities are equal the notification cell is kept, because the subscription cell
        // replaces it only if its priority is strictly higher.
        if (SubscriptionSmartCell.isCandidate(mActivity, smartCellParams)) {
            SubscriptionSmartCell subscriptionSmartCell = new SubscriptionSmartCell(mActivity, smartCellParams);
            if (subscriptionSmartCell.getPriority() > order) {
                order = subscriptionSmartCell.getPriority();
                smartCell = subscriptionSmartCell;
            }
        }

        // Returns null when neither cell is a candidate, or when the chosen cell's priority is not
        // above -1.
        return order > -1 ? smartCell : null;
    }
}
