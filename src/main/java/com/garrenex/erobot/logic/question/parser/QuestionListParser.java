/*
 * Builds a PaperInfo from a practice paper response: the question count, total time and one flat
 * question list. Sections are appended in a fixed order, choice (DXT), fill (TKT), reading
 * (YDLJT), then listening (TLT), each only if its array is present. Reading and listening groups
 * are flattened so that each child question gets its own wrapper repeating the group's title
 * fields.
 */
package com.garrenex.erobot.logic.question.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.logic.parser.JsonParser;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.PaperInfo;
import com.garrenex.erobot.logic.question.model.ReadQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目列表（练习试卷）解析器
 *
 */
public class QuestionListParser extends JsonParser {
    @Override
    protected void parseResponse(InfoResult rs, JSONObject jsonObj) {
        // Only a successful result gets the parsed paper, and data must be present, since
        // parsePaper reads from it directly.
        if (rs.isSuccess()) {
            JSONObject dataObj = jsonObj.getJSONObject("data");
            PaperInfo po = parsePaper(dataObj);
            rs.setExtraObj(po);
        }
    }

    public static PaperInfo parsePaper(JSONObject dataObj) {
        PaperInfo item = new PaperInfo();
        // getIntValue gives 0 when the key is absent; the count is copied as sent and is not
        // checked against the size of the list built below.
        item.setqAmount(dataObj.getIntValue("qAmount"));
        item.setTotalTime(dataObj.getLong("totalTime"));

        List<BaseQuestion> questions = new ArrayList<>();
        // The order of these four blocks sets the order of questions in the paper, and a missing
        // key skips its section.
        JSONArray qzArr = dataObj.getJSONArray("DXT");
        if (qzArr != null) {
            List<ChoiceQuestion> list = parseDXT(qzArr);
            questions.addAll(list);
        }

        qzArr = dataObj.getJSONArray("TKT");
        if (qzArr != null) {
            List<FillQuestion> list = parseTKT(qzArr);
            questions.addAll(list);
        }

        qzArr = dataObj.getJSONArray("YDLJT");
        if (qzArr != null) {
            List<ReadQuestion> list = parseYDLJT(qzArr);
            questions.addAll(list);
        }

        qzArr = dataObj.getJSONArray("TLT");
        if (qzArr != null) {
            List<ListenQuestion> list = parseTLT(qzArr);
            questions.addAll(list);
        }
        item.setQuestions(questions);

        return item;
    }

    /**
     * fastjson binds each array element to a ChoiceQuestion through its setters; an empty array
     * yields an empty list.
     */
    public static List<ChoiceQuestion> parseDXT(JSONArray qzArr) {
        return JSON.parseArray(qzArr.toJSONString(), ChoiceQuestion.class);
    }

    public static List<FillQuestion> parseTKT(JSONArray qzArr) {
        return JSON.parseArray(qzArr.toJSONString(), FillQuestion.class);
    }

    /**
     * Example: one reading group with two DXT children and one TKT child yields three ReadQuestion
     * objects, choice before fill, all with the same title, picture and content.
     */
    public static List<ReadQuestion> parseYDLJT(JSONArray qzArr) {
        List<ReadQuestion> readList = new ArrayList<>();
        for (int i = 0; i < qzArr.size(); i++) {
            JSONObject obj = qzArr.getJSONObject(i);
            List<BaseQuestion> questions = new ArrayList<>();

            // Every group must carry childQuestions; a group with neither DXT nor TKT adds no
            // entries.
            JSONObject dataObj = obj.getJSONObject("childQuestions");
            JSONArray qzArr2 = dataObj.getJSONArray("DXT");
            if (qzArr2 != null) {
                List<ChoiceQuestion> list = parseDXT(qzArr2);
                questions.addAll(list);
            }

            qzArr2 = dataObj.getJSONArray("TKT");
            if (qzArr2 != null) {
                List<FillQuestion> list = parseTKT(qzArr2);
                questions.addAll(list);
            }

            String qTitle = obj.getString("qTitle");
            String qTitlePicUrl = obj.getString("qTitlePicUrl");
            String qTitleContent = obj.getString("qTitleContent");
            for (BaseQuestion q : questions) {
                ReadQuestion rq = new ReadQuestion();
                rq.setqTitle(qTitle);
                rq.setqTitlePicUrl(qTitlePicUrl);
                rq.setqTitleContent(qTitleContent);
                rq.setQuestion(q);
                readList.add(rq);
            }
            // The list is created anew on each pass, so clearing it only drops references; the
            // wrappers keep their children.
            questions.clear();
        }
        return readList;
    }

    /**
     * Flattens the same way as parseYDLJT, but each wrapper is a ListenQuestion carrying the title
     * media URL in place of passage content.
     */
    public static List<ListenQuestion> parseTLT(JSONArray qzArr) {
        List<ListenQuestion> readList = new ArrayList<>();
        for (int i = 0; i < qzArr.size(); i++) {
            JSONObject obj = qzArr.getJSONObject(i);
            List<BaseQuestion> questions = new ArrayList<>();

            JSONObject dataObj = obj.getJSONObject("childQuestions");
            JSONArray qzArr2 = dataObj.getJSONArray("DXT");
            if (qzArr2 != null) {
                List<ChoiceQuestion> list = parseDXT(qzArr2);
                questions.addAll(list);
            }

            qzArr2 = dataObj.getJSONArray("TKT");
            if (qzArr2 != null) {
                List<FillQuestion> list = parseTKT(qzArr2);
                questions.addAll(list);
            }

            String qTitle = obj.getString("qTitle");
            String qTitlePicUrl = obj.getString("qTitlePicUrl");
            String qTitleMediaUrl = obj.getString("qTitleMediaUrl");
            for (BaseQuestion q : questions) {
                ListenQuestion rq = new ListenQuestion();
                rq.setqTitle(qTitle);
                rq.setqTitlePicUrl(qTitlePicUrl);
                rq.setqTitleMediaUrl(qTitleMediaUrl);
                rq.setQuestion(q);
                readList.add(rq);
            }
            questions.clear();
        }
        return readList;
    }
}
