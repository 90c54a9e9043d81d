/*
 * Shows the pause dialog for the shown page, with a message giving the page's position in the
 * workout. Continue hands control back to the fragment, Quit finishes the activity, and Skip asks
 * the navigation listener for a manual move. One shared instance keeps the last dialog and the
 * context passed to getInstance.
 */
package zenvolin.me.buttlegs.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;

import views.ExerciseNavigationListener;
import zenvolin.me.buttlegs.R;
import zenvolin.me.buttlegs.activities.ExerciseActivity;
import zenvolin.me.buttlegs.exersices.ExerciseFragment;
import zenvolin.me.buttlegs.models.Exercise;

/**
 * The pause dialog: Continue, Skip (not on the first page) or Quit. Only one shows at a time.
 */
public class RestDialogHelper {
    private static final RestDialogHelper instance = new RestDialogHelper();
    private Context context;
    private AlertDialog dialog;

    public static RestDialogHelper getInstance(Context context) {
        // Each call replaces the stored context, so the next dialog is built on the latest
        // caller's context.
        instance.context = context;
        return instance;
    }

    public void show(ExerciseActivity activity, ExerciseFragment fragment, ArrayList<Exercise> workoutData,
                     ExerciseNavigationListener listener, boolean firstPage) {
        // Dismissing a dialog that is still showing keeps a second pause from stacking two
        // dialogs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The number is one-based: pager item 0 shows as Exercise 1 of 3.
        int exerciseNumber = activity.getViewPager().getCurrentItem() + 1;
        // Because the dialog is not cancelable, neither the back key nor an outside tap can close
        // it without a choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.paused)
                .setMessage(context.getString(R.string.exercise_n_of_n, exerciseNumber, workoutData.size()))
                .setPositiveButton(R.string.resume, (d, which) -> fragment.onSecondaryAction())
                .setNegativeButton(R.string.quit, (d, which) -> activity.finish());
        if (!firstPage) {
            builder.setNeutralButton(R.string.skip,
                    (d, which) -> listener.onNavigate(ExerciseActivity.NavigationType.MANUAL_RIGHT));
        }
        dialog = builder.show();
    }
}
