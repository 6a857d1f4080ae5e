/*
 * Builds the FAQ screen as one inflated row per question, taken from two string-array resources.
 * Each row gets its question and answer and is appended to the list layout.
 */
package com.valtavo.base.faq;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;

/**
 * Frequently asked questions, each question followed by its answer (string arrays of equal length).
 */
public class FaqActivity extends BaseActivity {

    public FaqActivity() {
        super(R.layout.activity_faq);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FaqActivity.class));
    }

    @Override
    protected void initViews() {
        initToolbar();

        LinearLayout faqList = findViewById(R.id.layout_faq_list);
        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Only the questions array bounds the loop, so answers needs at least as many entries or
        // this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < questions.length; i++) {
            // The parent supplies layout params, while attachToRoot false leaves the adding to
            // addView below.
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_faq, faqList, false);
            ((TextView) item.findViewById(R.id.tv_faq_question)).setText(questions[i]);
            ((TextView) item.findViewById(R.id.tv_faq_answer)).setText(answers[i]);
            faqList.addView(item);
        }
    }
}
