/*
 * Builds the rows of an expandable FAQ list: section headers, questions, and answers. Each FaqItem
 * constructor tags its row with a type code (1002 header, 1000 question, 1001 answer).
 * onCreateViewHolder and onBindViewHolder branch on the same codes to inflate a layout and pick a
 * holder. The holders read their text from the inherited visibleItems list by adapter position.
 * When search highlighting is on, the shared query is applied to question and answer text after it
 * is set. Headers are never highlighted.
 */
package faq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.ExpandableAdapter;
import app.util.SongUtils;

import com.obralix.music.mp3.mp3player.R;

import java.util.List;

public class FaqAdapter extends ExpandableAdapter<FaqAdapter.FaqItem> {
    private Context hostContext;
    /**
     * Set only through updateItems and read by the question and answer holders on every bind, so a
     * new query shows up once the rows are rebound.
     */
    private boolean highlightEnabled = false;
    private String highlightQuery = "";

    public FaqAdapter(Context context, List<FaqAdapter.FaqItem> items) {
        super(context);
        this.hostContext = context;
        setItems(items);
        // Set again after every setItems call; updateItems repeats it in the same order.
        setArrowRotation(180f);
    }

    @Override
    public void onBindViewHolder(ExpandableAdapter.BaseViewHolder holder, int position) {
        // Any type other than 1002 or 1000 is bound as an answer, so a row with an unknown code
        // would be cast to AnswerHolder.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1002) {
            ((GroupHolder) holder).bindGroup(position);
        } else if (itemViewType == 1000) {
            ((QuestionHolder) holder).updateArrow(position);
        } else {
            ((AnswerHolder) holder).bindAnswer(position);
        }
    }

    @Override
    public ExpandableAdapter<FaqItem>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The branches must match onBindViewHolder; a mismatched code would cause a
        // ClassCastException at bind time.
        if (viewType == 1002) {
            return new GroupHolder(inflate2(R.layout.item_faq_group, parent));
        } else if (viewType == 1000) {
            return new QuestionHolder(inflate2(R.layout.item_faq_question, parent));
        } else {
            return new AnswerHolder(inflate2(R.layout.item_faq_answer, parent));
        }
    }

    /**
     * The highlight flag and query are stored before setItems so that rows bound during the
     * refresh already see the new query.
     */
    public void updateItems(List<FaqItem> items, boolean highlight, String query) {
        highlightEnabled = highlight;
        highlightQuery = query;
        setItems(items);
        setArrowRotation(180f);
    }

    /**
     * The overload that is called sets the row type. Only the header constructor sets group, and
     * the other rows keep the default false.
     */
    public static class FaqItem extends ExpandableAdapter.ListItem {
        public String text;
        public boolean group;

        public FaqItem(String text, boolean group) {
            super(1002);
            this.text = text;
            this.group = group;
        }

        public FaqItem(String question) {
            super(1000);
            this.text = question;
        }

        /**
         * The suffix is always joined after a single space, so an answer of "Yes" with suffix ""
         * is stored as "Yes ".
         */
        public FaqItem(String answer, String suffix) {
            super(1001);
            this.text = answer + " " + suffix;
        }
    }

    public class QuestionHolder extends ExpandableAdapter.GroupViewHolder {
        TextView questionText;

        public QuestionHolder(View itemView) {
            super(itemView, (ImageView) itemView.findViewById(R.id.arrow_image));
            questionText = (TextView) itemView.findViewById(R.id.tv_question);
        }

        @Override
        public void updateArrow(int position) {
            // The inherited arrow update runs first, and the text and highlight are applied after
            // it.
            super.updateArrow(position);
            questionText.setText(visibleItems.get(position).text);
            if (highlightEnabled) {
                // Runs after setText, so the highlight works on a TextView that already holds this
                // row's text.
                SongUtils.highlightSearchText(hostContext, highlightQuery, questionText);
            }
        }
    }

    public class AnswerHolder extends ExpandableAdapter.BaseViewHolder {
        TextView answerText;

        public AnswerHolder(View itemView) {
            super(itemView);
            answerText = (TextView) itemView.findViewById(R.id.tv_answer);
        }

        public void bindAnswer(int position) {
            answerText.setText(visibleItems.get(position).text);
            if (highlightEnabled) {
                SongUtils.highlightSearchText(hostContext, highlightQuery, answerText);
            }
        }
    }

    public class GroupHolder extends ExpandableAdapter.BaseViewHolder {
        TextView groupText;

        public GroupHolder(View itemView) {
            super(itemView);
            groupText = (TextView) itemView.findViewById(R.id.tvGroup);
        }

        public void bindGroup(int position) {
            groupText.setText(visibleItems.get(position).text);
        }
    }
}
