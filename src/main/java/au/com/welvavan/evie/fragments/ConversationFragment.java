package au.com.welvavan.evie.fragments;

/**
 * A conversation: the messaging page of the conversation action for the data handed over.
 */
public class ConversationFragment extends MessageFragment {

    public void setData(String data) {
        setTopicAndAction(data, "conversation");
    }
}
