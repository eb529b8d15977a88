/*
 * Registers a data-binding mapping so android:popupBackground on a Spinner is applied through
 * setPopupBackgroundDrawable. The annotations are the class's whole content.
 */
package app.emv.net;

import android.databinding.BindingMethod;
import android.databinding.BindingMethods;
import android.support.annotation.RestrictTo;
import android.widget.Spinner;

@BindingMethods({
        @BindingMethod(type = Spinner.class,
                attribute = "android:popupBackground",
                method = "setPopupBackgroundDrawable")
})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SpinnerBindings {

}
