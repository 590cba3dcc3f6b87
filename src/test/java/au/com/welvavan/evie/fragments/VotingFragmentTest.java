package au.com.welvavan.evie.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import device.StartRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VotingFragmentTest extends HostTest {

    private VotingFragment page;

    private void tapContinue() {
        page.continueButton.performClick();
        StartRunner.settle();
    }

    private String message() {
        return ((TextView) page.messageSwitcher.getCurrentView()).getText().toString();
    }

    private void pick(int option) {
        ((RadioGroup) page.questionHolder.getChildAt(1)).getChildAt(option).performClick();
    }

    @Test
    public void fetchAnswerSubmitAndTheNextQuestion() {
        page = open("Keynote voting");
        tapContinue();
        assertEquals(1, page.state);
        assertEquals("q1", page.question.getId());
        assertEquals("Live voting", ((RadioButton) ((RadioGroup) page.questionHolder.getChildAt(1)).getChildAt(1)).getText());

        tapContinue(); // no answer yet
        assertEquals(2, page.state);
        assertEquals("Please choose an answer first.", message());
        tapContinue();
        assertEquals(1, page.state);

        pick(1);
        tapContinue();
        assertEquals(0, page.state);
        assertEquals("Thank you for your vote!", message());

        page.state = 1; // the same answer again
        tapContinue();
        assertEquals("You have already answered this question.", message());

        tapContinue();
        assertEquals("q2", page.question.getId());
        pick(0);
        tapContinue();
        tapContinue();
        assertEquals(0, page.state);
        assertEquals("There are no more questions.", message());
    }

    @Test
    public void skipAndAFailedRequestEndInMessages() throws Exception {
        page = open("Keynote voting");
        page.handleQuestionResponse(new JSONObject("{\"response\":200,\"question\":{\"type\":\"ranking\"}}"));
        StartRunner.settle();
        tapContinue(); // the first question is of an unknown kind: continue fetches again
        assertEquals("q1", page.question.getId());
        page.skipButton.performClick();
        StartRunner.settle();
        assertEquals(0, page.state);
        assertEquals("Question skipped. Tap for the next one.", message());

        server.stop();
        tapContinue();
        assertEquals("The question could not be loaded. Tap to try again.", message());
    }
}
