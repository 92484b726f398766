/*
 * Builds the question-list, wrong-library and answer-submission requests and passes each to
 * BaseLogic.sendRequest with an R.id tag that names the call. Each request pairs a Constants
 * endpoint, a parameter map and a parser chosen for that response. Every call except downloadFile
 * reads the token from AppDroid's stored user, so that user must already be set, as UserParser
 * does. The two submit methods build their parameters inside getParams and serialise each answered
 * question to JSON text. They do this by checking its concrete type and passing it to the matching
 * build helper.
 */
package com.garrenex.erobot.logic.question.logic;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.logic.parser.SimpleJsonParser;
import com.garrenex.erobot.framework.volley.InfoResultRequest;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.OptionInfo;
import com.garrenex.erobot.logic.question.model.PaperInfo;
import com.garrenex.erobot.logic.question.model.ReadQuestion;
import com.garrenex.erobot.logic.question.parser.FalliblePointsParser;
import com.garrenex.erobot.logic.question.parser.FileDownloadParser;
import com.garrenex.erobot.logic.question.parser.KnowledgeQuestionParser;
import com.garrenex.erobot.logic.question.parser.MonthWrongInfoParser;
import com.garrenex.erobot.logic.question.parser.QuestionListParser;
import com.garrenex.erobot.logic.question.parser.WrongQuestionListParser;
import com.garrenex.erobot.util.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionLogic extends BaseLogic {

    public QuestionLogic(Object callback) {
        super(callback);
    }

    /**
     * This request and getQuestionListByVideo share the QUESTION_LIST endpoint. The id that is not
     * used is still sent, with a null value, and only the R.id tag tells the two responses apart.
     */
    public void getQuestionListByUnit(String unitId, int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("unitId", unitId);
        param.put("videoId", null);
        param.put("questionType", type);

        // The same R.id value is given to the request and to sendRequest, so the response is
        // matched to this call.
        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getQuestionListByUnit,
                Constants.QUESTION_LIST, param, new QuestionListParser(), this);
        sendRequest(infoResultRequest, R.id.getQuestionListByUnit);
    }

    /**
     * Mirrors getQuestionListByUnit, but with unitId null and videoId set.
     */
    public void getQuestionListByVideo(String videoId, int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("unitId", null);
        param.put("videoId", videoId);
        param.put("questionType", type);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getQuestionListByVideo,
                Constants.QUESTION_LIST, param, new QuestionListParser(), this);
        sendRequest(infoResultRequest, R.id.getQuestionListByVideo);
    }

    /**
     * Unlike the other list queries, no questionType is sent, so the wrong-question list for a
     * knowledge point is not filtered by type here.
     */
    public void getQuestionListByWrongKnowledge(String kId) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("kId", kId);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getQuestionListByWrongKnowledge,
                Constants.KNOWLEDGE_WRONG_QUESTION_LIST, param, new QuestionListParser(), this);
        sendRequest(infoResultRequest, R.id.getQuestionListByWrongKnowledge);
    }

    public void getQuestionListByExpandQuestion(String qId, int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("qId", qId);
        param.put("questionType", type);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getQuestionListByExpandQuestion,
                Constants.EXPAND_QUESTION_LIST, param, new QuestionListParser(), this);
        sendRequest(infoResultRequest, R.id.getQuestionListByExpandQuestion);
    }

    public void getQuestionListByKnowledge(String kId, int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("kId", kId);
        param.put("questionType", type);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getQuestionListByKnowledge,
                Constants.KNOWLEDGE_QUESTION_LIST, param, new QuestionListParser(), this);
        sendRequest(infoResultRequest, R.id.getQuestionListByKnowledge);
    }

    /**
     * Uses the same QuestionListParser as the other list queries, so these questions are parsed
     * the same way.
     */
    public void getQuestionListByMonthWrong(long monthTimeStamp) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("monthTimeStamp", monthTimeStamp);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getQuestionListByMonthWrong,
                Constants.MONTH_WRONG_QUESTION_LIST, param, new QuestionListParser(), this);
        sendRequest(infoResultRequest, R.id.getQuestionListByMonthWrong);
    }

    /**
     * Only the token is sent, and MonthWrongInfoParser handles the reply instead of a
     * question-list parser.
     */
    public void getWrongLibrary() {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getWrongLibrary,
                Constants.WRONG_LIBRARY, param, new MonthWrongInfoParser(), this);
        sendRequest(infoResultRequest, R.id.getWrongLibrary);
    }

    /**
     * pageIndex and pageSize are passed on as given, with no range check in this class.
     */
    public void getWrongLibraryByMonth(long monthTimeStamp, int pageIndex, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("monthTimeStamp", monthTimeStamp);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.getWrongLibraryByMonth,
                Constants.MONTH_WRONG_LIBRARY, param, new WrongQuestionListParser(), this);
        sendRequest(infoResultRequest, R.id.getWrongLibraryByMonth);
    }

    /**
     * Tagged R.id.falliblepoints and sent to GET_WRONG_KNOW_LEDGE, with paging passed on unchanged
     * and FalliblePointsParser reading the reply.
     */
    public void getFalliblePoints(int pageIndex, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.falliblepoints,
                Constants.GET_WRONG_KNOW_LEDGE, param, new FalliblePointsParser(), this);
        sendRequest(infoResultRequest, R.id.falliblepoints);
    }

    /**
     * The URL is both the request target and a parser extra under "url"; no token or parameter map
     * is sent.
     */
    public void downloadFile(String url) {
        FileDownloadParser parser = new FileDownloadParser();
        parser.putExtra("url", url);
        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.downloadFile, url, parser, this);
        // The stream flag is set before sendRequest, so it is in place when the request is
        // handled.
        infoResultRequest.setNeedStream(true);
        sendRequest(infoResultRequest, R.id.downloadFile);
    }

    /**
     * Sends only the token and question id, and SimpleJsonParser handles the reply.
     */
    public void masterWrong(String qId) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", AppDroid.getInstance().getUserInfo().getToken());
        param.put("qId", qId);

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.masterWrong,
                Constants.MASTER_WRONG, param, new SimpleJsonParser(), this);
        sendRequest(infoResultRequest, R.id.masterWrong);
    }

    /**
     * Parameters are passed as null and built in the overridden getParams, so paperInfo is read
     * each time getParams runs, not when submitAnswer is called.
     */
    public void submitAnswer(final String unitId, final long takeTime, final PaperInfo paperInfo, final int power) {

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.submitAnswer,
                Constants.SUBMIT_ANSWER, null, new KnowledgeQuestionParser(), this) {
            @Override
            protected Map<String, Object> getParams() throws AuthFailureError {
                // The token is also read inside getParams, from whichever user AppDroid holds at
                // that moment.
                Map<String, Object> param = new HashMap<>();
                param.put("token", AppDroid.getInstance().getUserInfo().getToken());
                param.put("unitId", unitId);
                param.put("takeTime", takeTime);
                param.put("power", power);
                List<BaseQuestion> qList = paperInfo.getQuestions();
                StringBuilder buffer = new StringBuilder();
                // The text grows into {"result":[...]}; for two answered questions it reads
                // {"result":[{...},{...}]}.
                buffer.append("{");
                buffer.append("\"result\":");
                buffer.append("[");
                for (BaseQuestion baseQuestion : qList) {
                    // Each entry's shape depends on the question's concrete type; read and listen
                    // questions add the answer of the question they wrap.
                    if (baseQuestion instanceof ChoiceQuestion) {
                        buffer.append(buildChoiceResult((ChoiceQuestion) baseQuestion));
                    } else if (baseQuestion instanceof FillQuestion) {
                        buffer.append(buildFillResult((FillQuestion) baseQuestion));
                    } else if (baseQuestion instanceof ReadQuestion) {
                        buffer.append(buildReadResult((ReadQuestion) baseQuestion));
                    } else if (baseQuestion instanceof ListenQuestion) {
                        buffer.append(buildListenResult((ListenQuestion) baseQuestion));
                    }
                    buffer.append(",");
                }
                // No comma follows the last entry, so the text stays valid JSON.
                if (!qList.isEmpty()) {
                    // Cuts off the final comma. An empty list skips this so that "[" survives,
                    // which gives {"result":[]}.
                    buffer.setLength(buffer.length() - 1);
                }
                buffer.append("]");
                buffer.append("}");
                // The answers go as a single string field, not as a nested object in the map.
                param.put("answerResult", buffer.toString());
                // fromType is read from the R.string.fromType resource rather than hard-coded.
                param.put("fromType", AppDroid.getInstance().getApplicationContext().getString(R.string.fromType));

                return param;
            }
        };
        sendRequest(infoResultRequest, R.id.submitAnswer);
    }

    /**
     * Same as submitAnswer, but posts to KNOWLEDGE_SUBMIT_ANSWER with kId in place of unitId; it
     * shares the R.id.submitAnswer tag and KnowledgeQuestionParser.
     */
    public void kSubmitAnswer(final String kId, final long takeTime, final PaperInfo paperInfo, final int power) {

        InfoResultRequest infoResultRequest = new InfoResultRequest(R.id.submitAnswer,
                Constants.KNOWLEDGE_SUBMIT_ANSWER, null, new KnowledgeQuestionParser(), this) {
            @Override
            protected Map<String, Object> getParams() throws AuthFailureError {
                Map<String, Object> param = new HashMap<>();
                param.put("token", AppDroid.getInstance().getUserInfo().getToken());
                param.put("kId", kId);
                param.put("takeTime", takeTime);
                param.put("power", power);
                List<BaseQuestion> qList = paperInfo.getQuestions();
                StringBuilder buffer = new StringBuilder();
                buffer.append("{");
                buffer.append("\"result\":");
                buffer.append("[");
                // Builds the same {"result":[...]} text as submitAnswer, one entry per question
                // and separated by commas.
                for (BaseQuestion baseQuestion : qList) {
                    if (baseQuestion instanceof ChoiceQuestion) {
                        buffer.append(buildChoiceResult((ChoiceQuestion) baseQuestion));
                    } else if (baseQuestion instanceof FillQuestion) {
                        buffer.append(buildFillResult((FillQuestion) baseQuestion));
                    } else if (baseQuestion instanceof ReadQuestion) {
                        buffer.append(buildReadResult((ReadQuestion) baseQuestion));
                    } else if (baseQuestion instanceof ListenQuestion) {
                        buffer.append(buildListenResult((ListenQuestion) baseQuestion));
                    }
                    buffer.append(",");
                }
                // No comma follows the last entry, so the text stays valid JSON.
                if (!qList.isEmpty()) {
                    // As in submitAnswer, the final comma goes only when at least one entry was
                    // written.
                    buffer.setLength(buffer.length() - 1);
                }
                buffer.append("]");
                buffer.append("}");
                param.put("answerResult", buffer.toString());
                param.put("fromType", AppDroid.getInstance().getApplicationContext().getString(R.string.fromType));

                return param;
            }
        };
        sendRequest(infoResultRequest, R.id.submitAnswer);
    }

    /**
     * A choice answer is one string in a one-element array; qId 12 with option B gives {"qId":
     * "12","options": ["B"]}.
     */
    private String buildChoiceResult(ChoiceQuestion choiceQuestion) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append("\"qId\": ").append("\"").append(choiceQuestion.getqId()).append("\",");
        buffer.append("\"options\": [");
        String myOptionId = choiceQuestion.getMyOptionId();
        // Null and empty both become "", so an unanswered question still sends ["" ] as its
        // options, with the qId kept.
        if (TextUtils.isEmpty(myOptionId)) {
            myOptionId = "";
        }
        buffer.append("\"").append(myOptionId).append("\"");
        buffer.append("]");
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * Holds one string per blank, in option order, separated by commas; an empty blank becomes "".
     * For example, blanks "cat" and empty give ["cat",""], blank a"b gives ["a\"b"], and a
     * question with no options gives [].
     */
    private String buildFillResult(FillQuestion fillQuestion) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append("\"qId\": ").append("\"").append(fillQuestion.getqId()).append("\",");
        buffer.append("\"options\": [");
        List<OptionInfo> options = fillQuestion.getOptions();
        // Blanks are written in the order the option list holds them.
        for (int i = 0; i < options.size(); i++) {
            OptionInfo optionInfo = options.get(i);
            String myOption = optionInfo.getMyOption();
            if (TextUtils.isEmpty(myOption)) {
                myOption = "";
            }
            // Quotes and backslashes in the typed text are escaped as JSON strings need.
            buffer.append(JSON.toJSONString(myOption));
            // A comma goes only between entries, so a single blank "x" gives ["x"].
            if (i != options.size() - 1) {
                buffer.append(",");
            }
        }
        buffer.append("]");
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * A read question adds only the answer of the question it wraps; any inner question that is
     * not a choice question is cast to FillQuestion.
     */
    private String buildReadResult(ReadQuestion readQuestion) {
        BaseQuestion baseQuestion = readQuestion.getQuestion();
        if (baseQuestion instanceof ChoiceQuestion) {
            return buildChoiceResult((ChoiceQuestion) baseQuestion);
        } else {
            return buildFillResult((FillQuestion) baseQuestion);
        }
    }

    /**
     * Uses the same choice-or-fill dispatch as buildReadResult, applied to the question a listen
     * question wraps.
     */
    private String buildListenResult(ListenQuestion listenQuestion) {
        BaseQuestion baseQuestion = listenQuestion.getQuestion();
        if (baseQuestion instanceof ChoiceQuestion) {
            return buildChoiceResult((ChoiceQuestion) baseQuestion);
        } else {
            return buildFillResult((FillQuestion) baseQuestion);
        }
    }
}
