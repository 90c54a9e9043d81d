/*
 * Finds the five views of the exercise page once, at construction, and keeps them in final fields
 * for callers. Every binding hook below is a no-op, because nothing is observed or set.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import views.ExerciseView;
import views.RestView;
import zenvolin.me.buttlegs.R;

/**
 * Written by hand in place of the data-binding compiler's output: binds the views of the plain
 * layout R.layout.fragment_exercise by id. It has no variables or expressions.
 */
public class FragmentExerciseBinding extends ViewDataBinding {
    /**
     * Each of these fields is null if the inflated layout has no view with the matching id.
     */
    public final ExerciseView exerciseView;
    public final RestView restView;
    public final PlayerView playerView;
    public final FrameLayout restContainer;
    public final Button startButton;

    public FragmentExerciseBinding(DataBindingComponent bindingComponent, View root) {
        // The third argument is the count of observed local fields, so the base class tracks none.
        super(bindingComponent, root, 0);
        exerciseView = root.findViewById(R.id.exercise_view);
        restView = root.findViewById(R.id.rest_view);
        playerView = root.findViewById(R.id.player_view);
        restContainer = root.findViewById(R.id.rest_container);
        startButton = root.findViewById(R.id.start_button);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The return value reports whether the change needs a rebind, and with nothing observed it
        // never does.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller that no variable id is known to this binding.
        return false;
    }
}
