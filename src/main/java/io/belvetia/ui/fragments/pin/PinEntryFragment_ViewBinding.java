/*
 * Connects PinEntryFragment's annotated fields, click methods and text-change methods to the views
 * of its layout, and undoes all of it on unbind. The constructor resolves each required id in turn
 * and stores the cast view in the fragment. It also keeps its own reference to every view that
 * received a listener. Buttons get debouncing click listeners, and each digit box gets a
 * TextWatcher that forwards only afterTextChanged. unbind nulls the fragment's fields and detaches
 * every listener, and it may run only once.
 */
package io.belvetia.ui.fragments.pin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.belvetia.R;
import io.belvetia.ui.custom.PinCodeEditText;

public class PinEntryFragment_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind; a null value marks the binding as already cleared.
   */
  private PinEntryFragment target;

  /**
   * Private view references let unbind detach listeners after the fragment's own fields are
   * nulled. Each watcher is kept so the same instance can be removed later.
   */
  private View saveButtonView;
  private View closeButtonView;
  private View digit1View;
  private TextWatcher digit1Watcher;
  private View digit2View;
  private TextWatcher digit2Watcher;
  private View digit3View;
  private TextWatcher digit3Watcher;
  private View digit4View;
  private TextWatcher digit4Watcher;

  public PinEntryFragment_ViewBinding(PinEntryFragment target, View source) {
    this.target = target;

    View view;
    // Views without handlers are found and cast in one call; a missing id or wrong type throws
    // with the quoted field name in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.instructions = Utils.findRequiredViewAsType(source, R.id.instructions, "field 'instructions'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveButtonClicked'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", Button.class);
    saveButtonView = view;
    // The debouncing listener forwards to onSaveButtonClicked, which itself ignores clicks until a
    // PIN is confirmed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'onCloseButtonClicked'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.digit1, "field 'digit1' and method 'onFirstDigitChanged'");
    target.digit1 = Utils.castView(view, R.id.digit1, "field 'digit1'", PinCodeEditText.class);
    digit1View = view;
    // Only afterTextChanged forwards. castParam casts the Editable to the handler's CharSequence
    // parameter and names both methods in the error if the cast fails.
    digit1Watcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onFirstDigitChanged(Utils.castParam(editable, "afterTextChanged", 0, "onFirstDigitChanged", 0, CharSequence.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(digit1Watcher);
    // Boxes two to four follow the same pattern, each watcher calling its own handler so focus
    // advances one box at a time.
    view = Utils.findRequiredView(source, R.id.digit2, "field 'digit2' and method 'onSecondDigitChanged'");
    target.digit2 = Utils.castView(view, R.id.digit2, "field 'digit2'", PinCodeEditText.class);
    digit2View = view;
    digit2Watcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onSecondDigitChanged(Utils.castParam(editable, "afterTextChanged", 0, "onSecondDigitChanged", 0, CharSequence.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(digit2Watcher);
    view = Utils.findRequiredView(source, R.id.digit3, "field 'digit3' and method 'onThirdDigitChanged'");
    target.digit3 = Utils.castView(view, R.id.digit3, "field 'digit3'", PinCodeEditText.class);
    digit3View = view;
    digit3Watcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onThirdDigitChanged(Utils.castParam(editable, "afterTextChanged", 0, "onThirdDigitChanged", 0, CharSequence.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(digit3Watcher);
    // This watcher drives onFourthDigitChanged, which is where a complete PIN gets evaluated.
    view = Utils.findRequiredView(source, R.id.digit4, "field 'digit4' and method 'onFourthDigitChanged'");
    target.digit4 = Utils.castView(view, R.id.digit4, "field 'digit4'", PinCodeEditText.class);
    digit4View = view;
    digit4Watcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onFourthDigitChanged(Utils.castParam(editable, "afterTextChanged", 0, "onFourthDigitChanged", 0, CharSequence.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(digit4Watcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    PinEntryFragment target = this.target;
    // A second call throws, because target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.instructions = null;
    target.saveButton = null;
    target.closeButton = null;
    target.digit1 = null;
    target.digit2 = null;
    target.digit3 = null;
    target.digit4 = null;

    // Detaching listeners stops the views from calling a fragment whose view fields are now null.
    // removeTextChangedListener needs the exact watcher instance that was added, which is why each
    // stored watcher is used before it is nulled.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    ((TextView) digit1View).removeTextChangedListener(digit1Watcher);
    digit1Watcher = null;
    digit1View = null;
    ((TextView) digit2View).removeTextChangedListener(digit2Watcher);
    digit2Watcher = null;
    digit2View = null;
    ((TextView) digit3View).removeTextChangedListener(digit3Watcher);
    digit3Watcher = null;
    digit3View = null;
    ((TextView) digit4View).removeTextChangedListener(digit4Watcher);
    digit4Watcher = null;
    digit4View = null;
  }
}
