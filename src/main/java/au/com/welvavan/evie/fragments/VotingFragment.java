/*
 * Runs a voting screen for one session as a three-state machine driven by the continue and skip
 * buttons. In state 0 continue fetches a question, in state 1 it submits an answer, and in state 2
 * it returns from a message to the question. fetchQuestion and submitAnswer start a spinning
 * loading icon and hand JSON to background tasks. handleQuestionResponse and handleSubmitResponse
 * read the response code, set the next state and message, and call animateToggle. animateToggle
 * switches between a collapsed layout, with the message and a large central continue button, and
 * an expanded one, with the question list, the skip button and a smaller continue button at the
 * bottom.
 */
package au.com.welvavan.evie.fragments;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AccountStore;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.AppLog;
import au.com.welvavan.evie.Models.BitmapUtils;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.Endpoints;
import au.com.welvavan.evie.Models.QuestionParser;
import au.com.welvavan.evie.Models.questions.Question;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.reply.xchange.replyportal.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VotingFragment extends Fragment implements View.OnClickListener {

	String serverUrl;
	String userToken;
	RelativeLayout rootLayout;
	RelativeLayout messageHolder;
	View continueButton;
	ImageView skipButton;
	ImageView loadingView;
	ScrollView scrollView;
	LinearLayout questionHolder;
	String sessionId;
	String sessionName;
	private Object accountInfo;
	/**
	 * Fetch body built once in initValues and reused by every fetchQuestion call.
	 */
	JSONObject voteRequest;
	/**
	 * True from the start of animateToggle until setLayoutState runs; it blocks clicks and new
	 * toggles.
	 */
	boolean animating = false;
	/**
	 * True between startLoading and stopLoading; it blocks continue and skip.
	 */
	boolean loading = false;
	/**
	 * Whether the question layout is showing; it flips when a toggle starts.
	 */
	boolean expanded = false;
	TextSwitcher messageSwitcher;
	ObjectAnimator rotateAnimator;
	/**
	 * Latest question that parsed; continue reads it when submitting.
	 */
	Question question;
	/**
	 * textSize is passed to question rendering; arrowSize is the pixel offset that the scroll,
	 * skip and message views slide by.
	 */
	int textSize;
	int arrowSize;

	// State 0 - Fetch Question
	// State 1 - Answer Question
	// State 2 - Message shown, continue returns to the question
	int state = 0;




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootLayout = (RelativeLayout)inflater.inflate(R.layout.voting, null);
		messageHolder = (RelativeLayout)rootLayout.findViewById(R.id.vote_message_holder);
		continueButton = rootLayout.findViewById(R.id.vote_continue);
		scrollView = (ScrollView)rootLayout.findViewById(R.id.vote_scroll);
		questionHolder = (LinearLayout)rootLayout.findViewById(R.id.vote_scroll_content);

		// The switcher must exist before the setMessage call below, which writes into it.
		messageSwitcher = createMessageSwitcher();



		continueButton.setClickable(true);
		continueButton.setOnClickListener(this);

		loadingView = (ImageView)rootLayout.findViewById(R.id.vote_loading);

		skipButton = (ImageView)rootLayout.findViewById(R.id.vote_skip);
		skipButton.setClickable(true);
		skipButton.setOnClickListener(this);

		ImageView arrow = (ImageView)rootLayout.findViewById(R.id.vote_arrow);
		arrow.setImageBitmap(BitmapUtils.getTintedBitmap(getActivity(), R.drawable.vote_arrow, AppConfig.getInstance(getActivity()).getColor(11)));


		setMessage(AppConfig.getInstance(getActivity()).getText(3008), false);

		accountInfo = AccountStore.load(getActivity());
		userToken = AppConfig.getAuthToken(getActivity());
		serverUrl = AppConfig.getInstance(getActivity()).serverUrl;


		// A session set by setSession before the view is created is kept. Otherwise, for example
		// after the fragment is recreated, the id and name come from the arguments that setSession
		// stored, so the arguments must be present.
		if(sessionId == null) {
			Bundle b = getArguments();
			sessionId = b.getString("sessionId");
			sessionName = b.getString("sessionName");
		}

		AppConfig config = AppConfig.getInstance(getActivity());
		TextView title = (TextView)rootLayout.findViewById(R.id.vote_header);

		// On translucent status bars the header padding grows by the status bar height, so its
		// text stays below the bar.
		if(DeviceUtils.hasTranslucentStatusBar()){
			int p = DeviceUtils.dpToPx(16, getActivity());
			title.setPadding(p, p + DeviceUtils.getStatusBarHeight(getActivity()), p, p);
		}

		title.setBackgroundColor(config.getColor(8));
		title.setTextColor(config.getColor(9));
		title.setText(sessionName);

		// The title is raised first, then whatever is now child 0 is raised above it;
		// bringChildToFront moves a child to the end of the draw order.
		rootLayout.bringChildToFront(title);
		rootLayout.bringChildToFront(rootLayout.getChildAt(0));

		// initValues needs sessionId, so it runs only after the session is resolved.
		initValues();

		return rootLayout;
	}


	/**
	 * Also stores the id and name as arguments, so onCreateView can restore them when the fields
	 * are empty.
	 */
	public void setSession(String id, String name) {
		sessionId = id;
		sessionName = name;

		Bundle b = new Bundle();
		b.putString("sessionId", id);
		b.putString("sessionName", sessionName);
		setArguments(b);
	}


	@Override
	public void onStart() {
		super.onStart();
	}





	@Override
	public void onClick(View view) {

		// Continue acts by state; clicks during loading or animation are ignored, so only one
		// request or toggle runs at a time.
		if(view.equals(continueButton)) {
			if(loading || animating) {
				return;
			}

			if(state == 0) {
				fetchQuestion();
			} else if(state == 1) {
				// For an unanswered question, it moves to state 2, shows a message and collapses;
				// the next continue re-expands to the same question.
				if(question.isAnswered()) {
					try {
						submitAnswer();
					} catch (JSONException je) {
						je.printStackTrace();
					}
				} else {
					state = 2;
					setMessage(AppConfig.getInstance(getActivity()).getText(3001), false);
					animateToggle(false);
				}
			} else if(state == 2) {
				state = 1;
				animateToggle(true);
			}
		} else if(view.equals(skipButton)) {
			if(!loading && !animating) {
				state = 0;
				setMessage(AppConfig.getInstance(getActivity()).getText(3002), false);
				animateToggle(false);
			}
		}
	}

	private void submitAnswer() throws JSONException {

		// The answer body is the shared request body plus the session, question id and answer.
		// Loading starts before the task, so further clicks are blocked.
		JSONObject rawAnswer = AppConfig.getRequestBody(getActivity());
		rawAnswer.put("sessionId", sessionId);
		rawAnswer.put("questionId", question.getId());
		rawAnswer.put("answer", question.getAnswer());

		startLoading();

		SubmitAnswerTask answerTask = new SubmitAnswerTask(this, Endpoints.getSubmitAnswerUrl());
		answerTask.execute(rawAnswer);
	}

	/**
	 * Response codes choose the next state. 200, 201 and 402 go to state 0, so continue fetches
	 * again; 401, 400 and 500 go to state 2, so continue returns to the same question. Each
	 * matched case collapses with its own message, and any other code changes nothing.
	 */
	void handleSubmitResponse(JSONObject rawResponse) throws JSONException {

		int responseValue = rawResponse.getInt("response");

		switch(responseValue) {
		case 200:
			state = 0;
			setMessage(AppConfig.getInstance(getActivity()).getText(3003), false);
			animateToggle(false);
			break;
		case 401:
			state = 2;
			setMessage(AppConfig.getInstance(getActivity()).getText(3005), false);
			animateToggle(false);
			break;
		case 402:
			state = 0;
			setMessage(AppConfig.getInstance(getActivity()).getText(3004), false);
			animateToggle(false);
			break;
		case 201:
			state = 0;
			setMessage(AppConfig.getInstance(getActivity()).getText(3010), false);
			animateToggle(false);
			break;
		case 400:
		case 500:
			state = 2;
			setMessage(AppConfig.getInstance(getActivity()).getText(3006), false);
			animateToggle(false);
			break;

		}

	}


	/**
	 * With animate true, setText plays the slide-in and slide-out animations; setCurrentText
	 * replaces the text at once.
	 */
	public void setMessage(String msg, boolean animate) {
		if(animate)
			messageSwitcher.setText(msg);
		else
			messageSwitcher.setCurrentText(msg);
	}

	public void fetchQuestion() {

		startLoading();

		FetchQuestionTask questionTask = new FetchQuestionTask(this, Endpoints.getQuestionUrl());
		// Posts the voteRequest built in initValues; it is not rebuilt between fetches.
		questionTask.execute(voteRequest);
	}





	final void showPromptMessage() {
		// Animates only while collapsed, when the message is visible.
		setMessage(AppConfig.getInstance(getActivity()).getText(3007), !expanded);
	}



	void handleQuestionResponse(JSONObject rawResponse) throws JSONException {

		int responseValue = rawResponse.getInt("response");

		// Only 200 moves to state 1 and expands with the new question. 201 and any other code just
		// show a message and leave the state unchanged, so continue fetches again. The default
		// label sitting before case 201 does not change which branch 201 takes.
		switch(responseValue) {
		case 200:

			state = 1;

			JSONObject rawQuestion = rawResponse.getJSONObject("question");
			showQuestion(rawQuestion);
			animateToggle(true);

			break;
		default:
			setMessage(AppConfig.getInstance(getActivity()).getText(3000), true);
			break;
		case 201:
			setMessage(AppConfig.getInstance(getActivity()).getText(3010), true);
			break;
		}

	}

	private void showQuestion(JSONObject rawQuestion) throws JSONException {

		questionHolder.removeAllViews();

		Question question = QuestionParser.parse(rawQuestion);

		// On a null parse the holder stays empty, the field keeps its earlier question and continue
		// fetches again.
		if(question == null) {
			state = 0;
			return;
		} else {
			this.question = question;
		}

		question.render(getActivity(), getActivity().getLayoutInflater(), questionHolder, textSize);
	}


	/**
	 * Applies a toggle's final layout and clears animating. Expanded: scroll and skip visible,
	 * message hidden, continue aligned to the bottom and 90dp square. Collapsed: the reverse, with
	 * continue centred vertically at 150dp. A rule value of 0 removes that rule and 1 sets it; the
	 * parameter shadows the expanded field, which this method leaves unchanged.
	 */
	public void setLayoutState(boolean expanded) {

		animating = false;


		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)continueButton.getLayoutParams();


		 if(expanded) {
			 scrollView.setVisibility(View.VISIBLE);
			 skipButton.setVisibility(View.VISIBLE);

			 messageHolder.setVisibility(View.INVISIBLE);
			 params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			 params.width = DeviceUtils.dpToPx(90, getActivity());
			 params.height = params.width;
		 } else {
			 scrollView.setVisibility(View.INVISIBLE);
			 skipButton.setVisibility(View.INVISIBLE);

			 messageHolder.setVisibility(View.VISIBLE);
			 params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			 params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			 params.width = DeviceUtils.dpToPx(150, getActivity());
			 params.height = params.width;
		 }

		 continueButton.setLayoutParams(params);
		 continueButton.requestLayout();


	}



	/**
	 * A second call while one is running is ignored.
	 */
	public void animateToggle(final boolean expanding) {
		if(animating) {
			return;
		}

		animating = true;

		// Distance from the continue button down to the message holder
		double base = continueButton.getTop() + (continueButton.getHeight() * 0.2);
		// Example: a continue button with top 400px and height 150px gives a base of 430; with the
		// message holder at top 600, transY is 170.
		int transY = (messageHolder.getTop() - (int)base);

		// Below Honeycomb the final layout is applied directly, with no animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setLayoutState(expanding);
			return;
		}

		AnimatorSet set = new AnimatorSet();

		// Expanding fades and slides the scroll view and skip button in from arrowSize above. It
		// moves continue down by transY while shrinking it to 60% with a 15 degree wobble, and
		// pushes the message holder down by arrowSize. Collapsing plays each of these in reverse.
		if(expanding) {
			set.playTogether(ObjectAnimator.ofFloat(scrollView, "alpha", 0f, 1f),
					ObjectAnimator.ofFloat(scrollView, "translationY", -arrowSize, 0),
					ObjectAnimator.ofFloat(continueButton, "translationY", 0, transY),
					ObjectAnimator.ofFloat(continueButton, "scaleX", 1,0.6f),
					ObjectAnimator.ofFloat(continueButton, "scaleY", 1,0.6f),
					ObjectAnimator.ofFloat(continueButton, "rotation", 0,15,0),
					ObjectAnimator.ofFloat(messageHolder, "translationY", 0, arrowSize),
					ObjectAnimator.ofFloat(skipButton, "translationY", -arrowSize, 0),
					ObjectAnimator.ofFloat(skipButton, "alpha", 0f, 1f)
					);
		} else {
			set.playTogether(ObjectAnimator.ofFloat(scrollView, "alpha", 1, 0f),
					ObjectAnimator.ofFloat(scrollView, "translationY", 0, -arrowSize),
					ObjectAnimator.ofFloat(continueButton, "translationY", transY, 0),
					ObjectAnimator.ofFloat(continueButton, "scaleX", 0.6f,1),
					ObjectAnimator.ofFloat(continueButton, "scaleY", 0.6f,1),
					ObjectAnimator.ofFloat(continueButton, "rotation", 0,-15,0),
					ObjectAnimator.ofFloat(messageHolder, "translationY", arrowSize, 0),
					ObjectAnimator.ofFloat(skipButton, "translationY", 0, -arrowSize),
					ObjectAnimator.ofFloat(skipButton, "alpha", 1f, 0f)
					);
		}

		// The set plays for 500ms with overshoot, and the listener receives this fragment.
		set.addListener(new VoteAnimationListener(this));

		set.setInterpolator(new OvershootInterpolator());
		set.setDuration(500);
		set.start();


		// Flips when the animation starts, not when it ends.
		expanded = !expanded;
	}


	/**
	 * Any running spinner is cancelled first, so only one rotator drives loadingView. The new one
	 * turns 360 degrees every 500ms, linearly and without end.
	 */
	private void startLoading() {

		if(rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator = null;
		}
		loading = true;

		loadingView.setImageResource(R.drawable.vote_loading);

		rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360);
		rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
		rotateAnimator.setDuration(500);
		rotateAnimator.setInterpolator(new LinearInterpolator());
		rotateAnimator.start();
	}




	/**
	 * Undoes startLoading: it cancels the spinner, clears the loading flag so clicks work again,
	 * and restores the idle image.
	 */
	final void stopLoading() {

		if(rotateAnimator != null) {
			rotateAnimator.cancel();
			rotateAnimator = null;
		}
		loading = false;

		loadingView.setImageResource(R.drawable.vote_normal);
	}


	/**
	 * MessageViewFactory creates the switcher's child views. The platform slide-in-left and
	 * slide-out-right animations play only through setText.
	 */
	private TextSwitcher createMessageSwitcher() {

		TextSwitcher s = (TextSwitcher)rootLayout.findViewById(R.id.vote_message);
		s.setFactory(new MessageViewFactory(this));

		Animation in = AnimationUtils.loadAnimation(getActivity(),android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(getActivity(),android.R.anim.slide_out_right);

		s.setInAnimation(in);
		s.setOutAnimation(out);

		return s;
	}



	/**
	 * Builds the fetch body from the shared request body plus sessionId; a JSONException is
	 * swallowed, leaving voteRequest as far as it got. Sizes come from the second entry of
	 * AppLog.TEXT_SIZES and from 100dp converted to pixels.
	 */
	private void initValues() {

		try {
			voteRequest = AppConfig.getRequestBody(getActivity());
			voteRequest.put("sessionId", sessionId);
		} catch (JSONException je) {
		}

		textSize = (int) AppLog.TEXT_SIZES[1];
		arrowSize = DeviceUtils.dpToPx(100, getActivity());
	}



}
