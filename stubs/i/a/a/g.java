// Stand-in for an unidentified rating-dialog library (obfuscated name i.a.a.g, builder g.c): stars
// and a feedback field. A rating at or above the threshold opens the store page; below it the
// typed feedback goes to the listener.
package i.a.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

public class g {
    public final AlertDialog dialog;
    public final RatingBar stars;
    public final EditText feedback;

    public interface a {
        void a(String feedback);
    }

    public g(c builder) {
        Context context = builder.context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        this.stars = new RatingBar(context);
        this.stars.setNumStars(5);
        this.stars.setStepSize(1);
        this.feedback = new EditText(context);
        this.feedback.setHint(builder.hint);
        layout.addView(this.stars, new LinearLayout.LayoutParams(-2, -2));
        layout.addView(this.feedback);
        this.dialog = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setMessage(builder.feedbackTitle + "\n" + builder.storeText)
                .setView(layout)
                .setNegativeButton(builder.cancelText, null)
                .setPositiveButton(builder.submitText, (d, which) -> {
                    if (this.stars.getRating() >= builder.threshold) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } else if (builder.listener != null) {
                        builder.listener.a(this.feedback.getText().toString());
                    }
                })
                .create();
    }

    public void show() {
        this.dialog.show();
    }

    public static class c {
        public final Context context;
        public String title;
        public String storeText;
        public String feedbackTitle;
        public String cancelText;
        public String hint;
        public String submitText;
        public float threshold = 4;
        public a listener;

        public c(Context context) {
            this.context = context;
        }

        public c I(String text) {
            this.title = text;
            return this;
        }

        public c D(String text) {
            this.storeText = text;
            return this;
        }

        public c B(String text) {
            this.feedbackTitle = text;
            return this;
        }

        public c A(String text) {
            this.cancelText = text;
            return this;
        }

        public c C(String text) {
            this.hint = text;
            return this;
        }

        public c G(String text) {
            this.submitText = text;
            return this;
        }

        public c H(float stars) {
            this.threshold = stars;
            return this;
        }

        public c F(a onFeedback) {
            this.listener = onFeedback;
            return this;
        }

        public g z() {
            return new g(this);
        }
    }
}
