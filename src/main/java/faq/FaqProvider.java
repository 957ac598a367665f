/*
 * Builds the FAQ rows that FaqAdapter displays, either the full list or a search-filtered list.
 * Each topic method reads localized question and answer strings from the Context into FaqEntry
 * pairs. getFaqItems passes every topic to addSection. searchFaqItems passes them to
 * addMatchingSection, which keeps only entries whose question or answer contains the query. Both
 * helpers write the same flat pattern into one shared list: a header row, then a question row and
 * an answer row for each entry. The ViewModel holds no state between calls, and every call
 * rebuilds the list from resources.
 */
package faq;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import kotlin.text.StringsKt;

import com.obralix.music.mp3.mp3player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class FaqProvider extends ViewModel {

    // Helper to add section header + items
    private List<FaqAdapter.FaqItem> addSection(List<FaqAdapter.FaqItem> items, List<? extends FaqEntry> faqs, String title) {
        // A null or empty topic adds nothing, not even its header, so the flat list never holds a
        // header with no rows under it.
        if (faqs != null && !faqs.isEmpty()) {
            items.add(new FaqAdapter.FaqItem(title, true));
            for (FaqEntry faq : faqs) {
                items.add(new FaqAdapter.FaqItem(faq.question));
                // The answer uses the two-argument constructor with an empty suffix, which marks
                // it as an answer row and adds a trailing space to its text.
                items.add(new FaqAdapter.FaqItem(faq.answer, ""));
            }
        }
        return items;
    }

    /**
     * The entries are added in a fixed order, and entry 10 is placed third, after entries 1 and 2.
     * The UI shows them in this order.
     */
    private List<FaqEntry> audioFaqs(Context context) {
        List<FaqEntry> result = new ArrayList<>();
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_1),
                context.getString(R.string.txt_answer_audio_1)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_2),
                context.getString(R.string.txt_answer_audio_2)));

        // The answer is made of a lead-in line followed by three bullet lines. With parts A, B, C
        // and D it becomes "A:\n- B\n- C\n- D".
        String ans10 = context.getString(R.string.txt_answer_audio_10)
                + ":\n- " + context.getString(R.string.txt_answer_audio_10_1) + "\n"
                + "- " + context.getString(R.string.txt_answer_audio_10_2) + "\n"
                + "- " + context.getString(R.string.txt_answer_audio_10_3);
        result.add(new FaqEntry(context.getString(R.string.txt_question_audio_10), ans10));

        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_3),
                context.getString(R.string.txt_answer_audio_3)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_4),
                context.getString(R.string.txt_answer_audio_4)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_5),
                context.getString(R.string.txt_answer_audio_5)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_6),
                context.getString(R.string.txt_answer_audio_6)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_7),
                context.getString(R.string.txt_answer_audio_7)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_audio_8),
                context.getString(R.string.txt_answer_audio_8)));
        return result;
    }

    private List<FaqEntry> displayFaqs(Context context) {
        List<FaqEntry> result = new ArrayList<>();
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_display_1),
                context.getString(R.string.txt_answer_display_1)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_display_2),
                context.getString(R.string.txt_answer_display_2)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_display_3),
                context.getString(R.string.txt_answer_display_3)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_display_4),
                context.getString(R.string.txt_answer_display_4)));
        return result;
    }

    private List<FaqEntry> headsetFaqs(Context context) {
        List<FaqEntry> result = new ArrayList<>();
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_headset_1),
                context.getString(R.string.txt_answer_headset_1)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_headset_2),
                context.getString(R.string.txt_answer_headset_2)));
        return result;
    }

    private List<FaqEntry> otherFaqs(Context context) {
        List<FaqEntry> result = new ArrayList<>();
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_other_1),
                context.getString(R.string.txt_answer_other_1)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_other_2),
                context.getString(R.string.txt_answer_other_2)));
        result.add(new FaqEntry(
                context.getString(R.string.txt_question_other_3),
                context.getString(R.string.txt_answer_other_3)));

        // The four parts are joined with newlines and no bullets or colon, so W, X, Y and Z give
        // "W\nX\nY\nZ".
        String ans4 = context.getString(R.string.txt_answer_other_4_1) + "\n"
                + context.getString(R.string.txt_answer_other_4_2) + "\n"
                + context.getString(R.string.txt_answer_other_4_3) + "\n"
                + context.getString(R.string.txt_answer_other_4_4);
        result.add(new FaqEntry(context.getString(R.string.txt_question_other_4), ans4));

        result.add(new FaqEntry(
                context.getString(R.string.txt_question_other_5),
                context.getString(R.string.txt_answer_other_5)));
        return result;
    }

    /**
     * These are eight question and answer pairs, numbered 1 to 8, with no combined answers.
     */
    private List<FaqEntry> toolsFaqs(Context context) {
        List<FaqEntry> result = new ArrayList<>();
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_1), context.getString(R.string.txt_answer_tool_1)));
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_2), context.getString(R.string.txt_answer_tool_2)));
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_3), context.getString(R.string.txt_answer_tool_3)));
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_4), context.getString(R.string.txt_answer_tool_4)));
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_5), context.getString(R.string.txt_answer_tool_5)));
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_6), context.getString(R.string.txt_answer_tool_6)));
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_7), context.getString(R.string.txt_answer_tool_7)));
        result.add(new FaqEntry(context.getString(R.string.txt_question_tool_8), context.getString(R.string.txt_answer_tool_8)));
        return result;
    }

    /**
     * The full list shows topics in this order: audio, tools, display, headset, other. The
     * Intrinsics checks throw if context is null or if a header string comes back null.
     */
    public final List<FaqAdapter.FaqItem> getFaqItems(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        List<FaqAdapter.FaqItem> list = new ArrayList<>();
        List<FaqEntry> audioEntries = audioFaqs(context);
        String audioTitle = context.getString(R.string.txt_audio);
        Intrinsics.checkNotNullExpressionValue(audioTitle, "getString(...)");
        // addSection appends to list in place, so the return value is ignored. The order of these
        // calls fixes the section order.
        addSection(list, audioEntries, audioTitle);
        List<FaqEntry> toolsEntries = toolsFaqs(context);
        String toolsTitle = context.getString(R.string.txt_tools);
        Intrinsics.checkNotNullExpressionValue(toolsTitle, "getString(...)");
        addSection(list, toolsEntries, toolsTitle);
        List<FaqEntry> displayEntries = displayFaqs(context);
        String displayTitle = context.getString(R.string.txt_display);
        Intrinsics.checkNotNullExpressionValue(displayTitle, "getString(...)");
        addSection(list, displayEntries, displayTitle);
        List<FaqEntry> headsetEntries = headsetFaqs(context);
        String headsetTitle = context.getString(R.string.txt_headset);
        Intrinsics.checkNotNullExpressionValue(headsetTitle, "getString(...)");
        addSection(list, headsetEntries, headsetTitle);
        List<FaqEntry> otherEntries = otherFaqs(context);
        String otherTitle = context.getString(R.string.txt_other);
        Intrinsics.checkNotNullExpressionValue(otherTitle, "getString(...)");
        addSection(list, otherEntries, otherTitle);
        return list;
    }

    /**
     * Search results use a different topic order than getFaqItems: tools, display, audio, headset,
     * then other. A search for a null query fails at the parameter check before any resources are
     * read.
     */
    public final List<FaqAdapter.FaqItem> searchFaqItems(Context context, String searchQuery) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(searchQuery, "searchQuery");
        List<FaqAdapter.FaqItem> list = new ArrayList<>();
        List<FaqEntry> toolsEntries = toolsFaqs(context);
        String toolsTitle = context.getString(R.string.txt_tools);
        Intrinsics.checkNotNullExpressionValue(toolsTitle, "getString(...)");
        // Each call appends to the shared list only if that topic has at least one match.
        addMatchingSection(searchQuery, list, toolsEntries, toolsTitle);
        List<FaqEntry> displayEntries = displayFaqs(context);
        String displayTitle = context.getString(R.string.txt_display);
        Intrinsics.checkNotNullExpressionValue(displayTitle, "getString(...)");
        addMatchingSection(searchQuery, list, displayEntries, displayTitle);
        List<FaqEntry> audioEntries = audioFaqs(context);
        String audioTitle = context.getString(R.string.txt_audio);
        Intrinsics.checkNotNullExpressionValue(audioTitle, "getString(...)");
        addMatchingSection(searchQuery, list, audioEntries, audioTitle);
        List<FaqEntry> headsetEntries = headsetFaqs(context);
        String headsetTitle = context.getString(R.string.txt_headset);
        Intrinsics.checkNotNullExpressionValue(headsetTitle, "getString(...)");
        addMatchingSection(searchQuery, list, headsetEntries, headsetTitle);
        List<FaqEntry> otherEntries = otherFaqs(context);
        String otherTitle = context.getString(R.string.str_other);
        Intrinsics.checkNotNullExpressionValue(otherTitle, "getString(...)");
        addMatchingSection(searchQuery, list, otherEntries, otherTitle);
        return list;
    }

    // Helper to filter and add only matching FAQs
    private void addMatchingSection(String query, List<FaqAdapter.FaqItem> items, List<? extends FaqEntry> faqs, String title) {
        // Both sides are lowercased with Locale.ROOT, so the match is case-insensitive and does
        // not depend on the device locale.
        String lowerQuery = query.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerQuery, "toLowerCase(...)");
        List<FaqEntry> matches = new ArrayList<>();
        for (FaqEntry faq : faqs) {
            String question = faq.question;
            Intrinsics.checkNotNullExpressionValue(question, "question");
            String lowerQuestion = question.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerQuestion, "toLowerCase(...)");
            // The answer is checked only when the question does not match. For a query of "VOL",
            // an entry whose question contains "volume" is kept without its answer being read. An
            // empty query is contained in every string, so every entry in every topic is kept.
            if (!StringsKt.contains(lowerQuestion, lowerQuery, false)) {
                String answer = faq.answer;
                Intrinsics.checkNotNullExpressionValue(answer, "answer");
                String lowerAnswer = answer.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerAnswer, "toLowerCase(...)");
                if (!StringsKt.contains(lowerAnswer, lowerQuery, false)) {
                    continue;
                }
            }
            matches.add(faq);
        }
        // The header is added only after filtering, so topics with no matches add no rows at all.
        if (!matches.isEmpty()) {
            items.add(new FaqAdapter.FaqItem(title, true));
            for (FaqEntry faq : matches) {
                items.add(new FaqAdapter.FaqItem(faq.question));
                // A matched entry is always added as a full question and answer pair, even when
                // only one of the two contained the query.
                items.add(new FaqAdapter.FaqItem(faq.answer, ""));
            }
        }
    }

}
