/*
 * Checks the question screens' rules under Robolectric. QuestionListParser turns a paper's JSON
 * into one flat question list, and QuestionLogic turns those questions into the answerResult text
 * of both submit requests. BaseQuestion.getResultType judges each answer, QuestionIndexFragment
 * counts the results, and StatusObservable with VoiceView lets only one audio clip download or
 * play at a time. Each test builds its questions with the choice and fill helpers at the bottom or
 * from inline JSON, so every expected value can be traced by hand.
 */
package com.garrenex.erobot.ui.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.AppRunner;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.BaseQuestion.ResultType;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.OptionInfo;
import com.garrenex.erobot.logic.question.model.PaperInfo;
import com.garrenex.erobot.logic.question.model.ReadQuestion;
import com.garrenex.erobot.logic.question.parser.QuestionListParser;
import com.garrenex.erobot.ui.question.fragment.QuestionIndexFragment;
import com.garrenex.erobot.ui.question.view.VoiceView;
import com.garrenex.erobot.ui.question.view.VoiceView.MediaStatus;
import com.garrenex.erobot.util.APKUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric supplies activities, views, preferences and a shadow MediaPlayer, so no device is
 * needed.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

    @Before
    public void setUp() {
        // Runs before every test; the audio test downloads its clips from AppRunner.baseUrl().
        AppRunner.startServer();
    }

    @Test
    public void parserFlattensGroupsIntoChildQuestionsInPaperOrder() throws Exception {
        // Single quotes are accepted here. The read group lists its TKT child before its DXT
        // child, and a second read group has no children, so the output shows the child order and
        // what an empty group adds.
        String json = "{'code':0,'desc':'ok','data':{'qAmount':9,'totalTime':60000,"
                + "'DXT':[{'qId':'c1','options':[{'optionId':'c1a','isAnswer':1}]}],'TKT':[{'qId':'f1'},{'qId':'f2'}],"
                + "'YDLJT':[{'qTitle':'P','qTitlePicUrl':'p.png','qTitleContent':'text','childQuestions':"
                + "{'TKT':[{'qId':'r2'}],'DXT':[{'qId':'r1'}]}},{'qTitle':'Empty','childQuestions':{}}],"
                + "'TLT':[{'qTitle':'L','qTitleMediaUrl':'a.mp3','childQuestions':{'DXT':[{'qId':'l1'}],'TKT':[{'qId':'l2'}]}}]}}";
        InfoResult result = new QuestionListParser().doParse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        PaperInfo paper = (PaperInfo) result.getExtraObj();
        // qAmount is taken as given (9) and not counted, since the paper yields only seven
        // questions.
        assertEquals(9, paper.getqAmount());
        List<String> shape = new ArrayList<>();
        for (BaseQuestion q : paper.getQuestions()) {
            // Each entry is the outer class initial, the inner class initial and the qId: a
            // ReadQuestion holding choice r1 gives RCr1, and a plain choice repeats its own
            // initial, as CCc1.
            BaseQuestion inner = q instanceof ReadQuestion ? ((ReadQuestion) q).getQuestion()
                    : q instanceof ListenQuestion ? ((ListenQuestion) q).getQuestion() : q;
            shape.add(q.getClass().getSimpleName().charAt(0) + inner.getClass().getSimpleName().substring(0, 1) + inner.getqId());
        }
        // Top-level order is DXT, TKT, YDLJT, TLT. Each group child becomes its own wrapper,
        // choice children come before fill children whatever the JSON key order, and the empty
        // group adds nothing.
        assertEquals(Arrays.asList("CCc1", "FFf1", "FFf2", "RCr1", "RFr2", "LCl1", "LFl2"), shape);
        // isAnswer is carried over from the option JSON.
        assertEquals(1, ((ChoiceQuestion) paper.getQuestions().get(0)).getOptions().get(0).getIsAnswer());
        // Index 4 wraps fill r2, the second child of group P, so every child wrapper carries its
        // group's title, picture and text.
        ReadQuestion read = (ReadQuestion) paper.getQuestions().get(4);
        assertEquals(Arrays.asList("P", "p.png", "text"), Arrays.asList(read.getqTitle(), read.getqTitlePicUrl(), read.getqTitleContent()));
        // Index 6 wraps l2, the second listen child, so the title and media URL are copied to each
        // child too.
        ListenQuestion listen = (ListenQuestion) paper.getQuestions().get(6);
        assertEquals(Arrays.asList("L", "a.mp3"), Arrays.asList(listen.getqTitle(), listen.getqTitleMediaUrl()));
        assertTrue(paper.getViewQuestions().isEmpty());

        // With no qAmount the paper parses to 0 rather than failing.
        json = "{'code':0,'desc':'ok','data':{'DXT':[{'qId':'c1'}]}}";
        paper = (PaperInfo) new QuestionListParser().doParse(new ByteArrayInputStream(json.getBytes())).getExtraObj();
        assertEquals(0, paper.getqAmount());
        assertEquals(1, paper.getQuestions().size());
    }

    @Test
    public void submittedAnswerTextHoldsChoiceAndFillAnswersInPaperOrder() throws Exception {
        // A user with a token is set on the AppDroid singleton before the logic builds its
        // requests.
        UserInfo user = new UserInfo();
        user.setToken("t");
        AppDroid.getInstance().setUserInfo(user);
        PaperInfo paper = new PaperInfo();
        ReadQuestion read = new ReadQuestion();
        read.setQuestion(choice("r1", null, 0));
        ListenQuestion listen = new ListenQuestion();
        listen.setQuestion(fill("l1", "x", "x"));
        paper.setQuestions(Arrays.asList(choice("c1", "c1b", 1), fill("f1", "cat", "cat", "dog", null, "x", ""), read, listen,
                fill("f2"), fill("f3", "x", "a\"b\\c")));
        List<InfoResultRequest> sent = new ArrayList<>();
        // Each built request is kept in sent instead of being sent, so its body and URL can be
        // read back.
        QuestionLogic logic = new QuestionLogic(this) {
            @Override
            protected void sendRequest(InfoResultRequest req, int id) {
                sent.add(req);
            }
        };
        // Both submit paths must carry the same answerResult. Only the first is checked for
        // takeTime.
        logic.submitAnswer("u3", 75000, paper, 2);
        logic.kSubmitAnswer("k1", 0, paper, 0);
        // The logic puts a space after each colon. A choice sends its picked id, and a null pick
        // sends one empty string (r1). Each fill blank sends its typed text, with null and empty
        // both sent as empty, so f1 gives cat, empty, empty. A fill with no blanks sends [], and
        // the quote and backslash in f3 are escaped.
        String expected = "{\"result\":[{\"qId\": \"c1\",\"options\": [\"c1b\"]},{\"qId\": \"f1\",\"options\": [\"cat\",\"\",\"\"]},"
                + "{\"qId\": \"r1\",\"options\": [\"\"]},{\"qId\": \"l1\",\"options\": [\"x\"]},{\"qId\": \"f2\",\"options\": []},"
                + "{\"qId\": \"f3\",\"options\": [\"a\\\"b\\\\c\"]}]}";
        for (InfoResultRequest req : sent) {
            String body = new String(req.getBody(), StandardCharsets.UTF_8);
            String answers = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("answerResult=")) {
                    // 13 is the length of "answerResult=", so only the form-encoded value is
                    // decoded.
                    answers = URLDecoder.decode(pair.substring(13), "UTF-8");
                }
            }
            assertEquals(expected, answers);
            // Parsing the text back shows that the escaping round-trips: the sixth entry's option
            // is the raw text typed in f3.
            assertEquals("a\"b\\c", JSON.parseObject(answers).getJSONArray("result").getJSONObject(5)
                    .getJSONArray("options").getString(0));
        }
        assertEquals(2, sent.size());
        assertTrue(new String(sent.get(0).getBody(), StandardCharsets.UTF_8).contains("takeTime=75000"));
        // The k variant posts to a URL ending in KSubmitAnswer.
        assertTrue(sent.get(1).getUrl().endsWith("/KSubmitAnswer"));
    }

    /**
     * QuestionLogic is built with this test as its owner; this empty handler ignores any Message
     * delivered to it.
     */
    public void onEventMainThread(Message msg) {
    }

    @Test
    public void answerCardCountsRightWrongAndUnanswered() {
        // A real exam activity is built, so its questionIndexFragment has a view to write the
        // totals into.
        QuestionActivity host = exam();
        // choice marks the option at index key, so c1 and c2 have their b option as the answer. c1
        // picks it, c2 picks a, and c3 picks nothing.
        ChoiceQuestion right = choice("c1", "c1b", 1), wrong = choice("c2", "c2a", 1), empty = choice("c3", "", 1);
        // Key -1 marks no option, so any pick is judged wrong.
        ChoiceQuestion noKey = choice("c4", "c4a", -1);
        // part gets one blank right and leaves one empty, which counts as wrong, not empty.
        FillQuestion allRight = fill("f1", "cat", "cat", "dog", "dog"), part = fill("f2", "cat", "cat", "dog", "");
        // blank has one null and one empty typed blank and counts as empty. caseDiffers shows that
        // matching is case sensitive.
        FillQuestion blank = fill("f3", "cat", null, "dog", ""), caseDiffers = fill("f4", "Cat", "cat");
        // A right text split by | lists alternatives, and typing any one of them is right.
        FillQuestion alternative = fill("f5", "colour|color", "color");
        ReadQuestion read = new ReadQuestion();
        read.setQuestion(choice("r1", "r1b", 1));
        ListenQuestion listen = new ListenQuestion();
        listen.setQuestion(fill("l1", "x", "y"));
        List<BaseQuestion> all = Arrays.asList(right, wrong, empty, noKey, allRight, part, blank, caseDiffers, alternative, read,
                listen);
        QuestionIndexFragment card = host.questionIndexFragment;
        card.setDataSource(all);
        // The second call must recompute the totals, not add to them, which would read 8, 10, 4.
        card.setDataSource(all);
        // Right are right, allRight, alternative and read, giving 4. Wrong are wrong, noKey, part,
        // caseDiffers and listen, giving 5. Empty are empty and blank, giving 2. Wrappers are
        // judged by the question they hold.
        assertEquals(Arrays.asList(4, 5, 2), Arrays.asList(card.totalRight, card.totalWrong, card.totalNoAnswer));
        View view = card.getView();
        // The same totals appear in the card's three text views.
        assertEquals(Arrays.asList("4", "5", "2"), Arrays.asList(text(view, R.id.right_text), text(view, R.id.wrong_text),
                text(view, R.id.no_answer_text)));
        List<ResultType> types = new ArrayList<>();
        // Wrappers are replaced by their inner questions, in the same order as all.
        for (BaseQuestion q : Arrays.asList(right, wrong, empty, noKey, allRight, part, blank, caseDiffers, alternative,
                read.getQuestion(), listen.getQuestion())) {
            types.add(q.getResultType());
        }
        assertEquals(Arrays.asList(ResultType.RIGHT_TYPE, ResultType.WRONG_TYPE, ResultType.EMPTY_TYPE, ResultType.WRONG_TYPE,
                ResultType.RIGHT_TYPE, ResultType.WRONG_TYPE, ResultType.EMPTY_TYPE, ResultType.WRONG_TYPE,
                ResultType.RIGHT_TYPE, ResultType.RIGHT_TYPE, ResultType.WRONG_TYPE), types);
    }

    @Test
    public void statusObservableKeepsOneClipActive() {
        StatusObservable status = new StatusObservable();
        int[] notified = new int[1];
        // Counts every notification the observer receives.
        status.addObserver((o, arg) -> notified[0]++);
        // Only one of these three calls notifies, so a repeated status and a null path cannot each
        // notify.
        status.updateStatus("a", MediaStatus.INIT);
        status.updateStatus("a", MediaStatus.INIT);
        status.updateStatus(null, MediaStatus.PLAYING);
        assertEquals(1, notified[0]);
        status.updateStatus("a", MediaStatus.DOWNLOADING);
        // Setting b to PLAYING sends a, which was DOWNLOADING, back to INIT: only one path is
        // active at a time, and b becomes the last active path.
        status.updateStatus("b", MediaStatus.PLAYING);
        assertEquals(MediaStatus.INIT, status.getStatus("a"));
        assertEquals(MediaStatus.PLAYING, status.getStatus("b"));
        assertEquals("b", status.getLastDownloadingOrPlayingPath());
        // reset returns the active path to INIT.
        status.reset();
        assertEquals(MediaStatus.INIT, status.getStatus("b"));
        status.updateStatus("b", MediaStatus.PLAYING);
        // ERROR clears the last active path, and a later reset leaves b at ERROR.
        status.updateStatus("b", MediaStatus.ERROR);
        assertNull(status.getLastDownloadingOrPlayingPath());
        status.reset();
        assertEquals(MediaStatus.ERROR, status.getStatus("b"));
    }

    @Test
    public void listeningAudioIsDownloadedOnceIntoTheCacheThenPlayed() throws Exception {
        // Every source the shadow MediaPlayer opens reports 1000 ms of length and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        QuestionActivity host = exam();
        StatusObservable status = new StatusObservable();
        String url = AppRunner.baseUrl() + "/media/audio/t1.mp3";
        VoiceView voice = voice(host, url, status);
        // The download is stored under the cache dir's download folder, named by the MD5 of the
        // URL.
        File cached = new File(host.getCacheDir(), "download/" + APKUtil.md5(url));
        voice.performClick();
        assertEquals(MediaStatus.DOWNLOADING, status.getStatus(url));
        // A click while downloading returns the clip to INIT at once, yet the download still
        // writes the file.
        voice.performClick();
        assertEquals(MediaStatus.INIT, status.getStatus(url));
        AppRunner.waitFor(cached::exists);
        // A further 300 ms gives any late callback from the finished download time to change the
        // status. It stays INIT, so a cancelled download does not start playing.
        long delivered = System.currentTimeMillis() + 300;
        AppRunner.waitFor(() -> System.currentTimeMillis() > delivered);
        assertEquals(MediaStatus.INIT, status.getStatus(url));
        // No .temp file is left beside the cached file.
        assertFalse(new File(cached.getPath() + ".temp").exists());
        try (InputStream served = getClass().getResourceAsStream("/media/listen.mp3")) {
            // The cached file is as long as the test resource /media/listen.mp3 read from the
            // classpath.
            assertEquals(served.readAllBytes().length, cached.length());
        }

        // With the file cached, a click does not download again. The status stays INIT until the
        // player is prepared and is PLAYING after 100 ms of idling.
        voice.performClick();
        assertEquals(MediaStatus.INIT, status.getStatus(url));
        AppRunner.idle(100);
        assertEquals(MediaStatus.PLAYING, status.getStatus(url));
        // A click while playing stops the clip and returns it to INIT.
        voice.performClick();
        assertEquals(MediaStatus.INIT, status.getStatus(url));

        // A URL the server does not have ends in ERROR for that path.
        String missing = AppRunner.baseUrl() + "/media/audio/none.mp3";
        VoiceView broken = new VoiceView(host); // made in code, without the layout's animation
        broken.setVoiceUri(VoiceView.MediaFrom.REMOTE, missing, status);
        broken.performClick();
        AppRunner.waitFor(() -> status.getStatus(missing) == MediaStatus.ERROR);
    }

    private static QuestionActivity exam() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("actionFrom", QuestionActivity.ACTION_FROM_EXAM);
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist.
        return Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
    }

    private static VoiceView voice(QuestionActivity host, String url, StatusObservable status) {
        // The layout is inflated with no parent only to get the listen button as that layout
        // configures it.
        VoiceView voice = LayoutInflater.from(host).inflate(R.layout.fragment_listen_question, null).findViewById(R.id.listen_btn);
        voice.setVoiceUri(VoiceView.MediaFrom.REMOTE, url, status);
        return voice;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Makes options qId+"a" and qId+"b". choice("c1", "c1b", 1) marks c1b as the answer and picks
     * it, and key -1 marks none. mine is the picked option id, with null or empty meaning no pick.
     */
    private static ChoiceQuestion choice(String qId, String mine, int key) {
        ChoiceQuestion q = new ChoiceQuestion();
        q.setqId(qId);
        q.setMyOptionId(mine);
        List<OptionInfo> options = new ArrayList<>();
        for (String id : new String[] {"a", "b"}) {
            OptionInfo o = new OptionInfo();
            o.setOptionId(qId + id);
            // options.size() is the index of the option being added.
            o.setIsAnswer(options.size() == key ? 1 : 0);
            options.add(o);
        }
        q.setOptions(options);
        return q;
    }

    /** Blanks as pairs of right text and typed text. */
    private static FillQuestion fill(String qId, String... blanks) {
        FillQuestion q = new FillQuestion();
        q.setqId(qId);
        List<OptionInfo> options = new ArrayList<>();
        // blanks must come in pairs, since an odd count throws ArrayIndexOutOfBoundsException at
        // blanks[i + 1]. No blanks give a question with no options, as in fill("f2").
        for (int i = 0; i < blanks.length; i += 2) {
            OptionInfo o = new OptionInfo();
            o.setOptionContent(blanks[i]);
            o.setMyOption(blanks[i + 1]);
            options.add(o);
        }
        q.setOptions(options);
        return q;
    }
}
