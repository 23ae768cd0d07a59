/*
 * Stateless checks for form input, plus helpers that show a validation message in a TextView and
 * shake it when there is one.
 */
package au.com.zalrano.lib.util;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import au.com.zalrano.lib.R;

import java.util.List;

public class ValidationUtils {

  public static boolean isInvalidEmail(String email) {
    // A null argument throws from the matcher, and isTooShort also throws on null.
    return !Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  public static boolean isInvalidPhoneNumber(String phone) {
    return !Patterns.PHONE.matcher(phone).matches();
  }

  public static boolean isTooShort(String str, int minLength) {
    return str.length() < minLength;
  }

  /**
   * Null counts as empty; calling with no arguments returns false.
   */
  public static boolean isAnyStringEmpty(String...strings) {
    boolean anyIsEmpty = false;
    for(String str : strings) {
      if(TextUtils.isEmpty(str)) {
        anyIsEmpty = true;
        break;
      }
    }

    return anyIsEmpty;
  }

  public static void animateErrorMessage(View view) {
    Animation shake = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
    view.startAnimation(shake);
  }


  public static void showErrorIfExists(String error, TextView validationError) {
    validationError.setText(error);
    // An empty message hides the view as INVISIBLE, which keeps its space in the layout, and skips
    // the shake.
    validationError.setVisibility(error.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    if(!error.isEmpty()) {
      animateErrorMessage(validationError);
    }
  }

  public static void showErrorIfExists(List<String> errors, TextView validationError) {
    // Puts a newline between entries, so [a, b] shows as two lines. An empty list gives an empty
    // string, which hides the view.
    StringBuilder builder = new StringBuilder();
    for (String error : errors) {
      if(builder.length() > 0) {
        builder.append("\n");
      }
      builder.append(error);
    }
    showErrorIfExists(builder.toString(), validationError);

  }
}
