/*
 * Gives RadioGroup two-way data binding on android:checkedButton. The binding reads the selection
 * through getCheckedRadioButtonId and writes it through setCheckedButton. The listener adapter
 * tells the binding when the user changes the selection.
 */
package app.emv.net;

import android.databinding.BindingAdapter;
import android.databinding.InverseBindingListener;
import android.databinding.InverseBindingMethod;
import android.databinding.InverseBindingMethods;
import android.support.annotation.RestrictTo;
import android.widget.RadioGroup;

@InverseBindingMethods({
        @InverseBindingMethod(type = RadioGroup.class, attribute = "android:checkedButton", method = "getCheckedRadioButtonId"),
})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RadioGroupBindings {

    @BindingAdapter("android:checkedButton")
    public static void setCheckedButton(RadioGroup view, final int id) {
        // Checking only when the id differs keeps a binding update from firing the change listener
        // again and looping.
        if (id != view.getCheckedRadioButtonId()) {
            view.check(id);
        }
    }

    @BindingAdapter(value = {"android:onCheckedChanged", "android:checkedButtonAttrChanged"}, requireAll = false)
    public static void setCheckedChangeListener(final RadioGroup view,
                                                final RadioGroup.OnCheckedChangeListener listener,
                                                final InverseBindingListener inverseBinding) {
        if (inverseBinding == null) {
            view.setOnCheckedChangeListener(listener);
        } else {
            // Runs the caller's listener, if any, before notifying the inverse binding, so both
            // see the same change.
            view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (listener != null) {
                        listener.onCheckedChanged(radioGroup, i);
                    }
                    inverseBinding.onChange();
                }
            });
        }
    }

}
