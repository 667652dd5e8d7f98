/*
 * Callback to pass back an answer result and to end the questionnaire.
 */
package com.soltatix.soltatix.questionnaires;

public interface SendAnswerListener {
    void sendAnswer(Object result);
    void finishQuestionnaire();
}
