package androidx.databinding;

import android.view.View;

import databinding.FragmentExerciseBinding;
import zenvolin.me.buttlegs.R;

/**
 * Written by hand in place of the data-binding compiler's output: DataBindingUtil asks it for the
 * binding of an inflated layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Only fragment_exercise has a binding here, and any other layout id gets null.
        return layoutId == R.layout.fragment_exercise ? new FragmentExerciseBinding(bindingComponent, view) : null;
    }

    /**
     * Returns null for every layout, whether it has one root or several.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Returns 0 for every tag, so no layout is ever found by its tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
