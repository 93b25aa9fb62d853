/*
 * A quiz question whose answer is a City2, with an id, explanation and a Category that decides the
 * prompt's wording. getQuestion builds plain text and getQuestionHTML builds bold, enlarged HTML;
 * for CITIES both take the name from answerCity instead of the stored question text. Both switch
 * on category, so a null category throws a NullPointerException.
 */
package com.welnelor.mapgame_gameofthrones_westeros;

import android.content.Context;

public class Question2 {

    int id;
    String question;
    Category category;
    City2 answerCity;
    String explanation;


    public Question2() {
    }


    public Question2(int id, String question, String explanation, City2 answerCity, Category category ) {

        this.question = question;
        this.category = category;
        this.answerCity = answerCity;
        this.explanation = explanation;
        this.id = id;

    }

    public String getQuestion(Context ctx) {
        // The prompt always starts with the R.string.points text and a space; each branch appends
        // to it and a question mark closes it.
        String questionString = ctx.getString( R.string.points ) + " ";

        switch( category ) {

            case QUESTIONS:

                questionString += question;

                break;
            case CITIES:

                String cityName = answerCity.getCityName();
                // The greedy .+ removes everything from the first '[' to the last ']', e.g. "A [b]
                // c [d]" becomes "A " and trim then gives "A".
                cityName = cityName.replaceAll("(\\[).+(\\])", "");
                cityName = cityName.trim();

                // Only the plain-text form adds the state code, giving "name, code".
                questionString+= cityName + ", " + answerCity.getStateCode();

                break;

            default:

                questionString += question;

                break;

        }

        questionString += "?";

        return questionString;

    }


    public String getQuestionHTML(Context ctx) {
        String questionString = "";

        switch( category ) {

            case QUESTIONS:

                questionString += "<b><big>" + question + "?</big></b>";

                break;
            case CITIES:

                String cityName = answerCity.getCityName();
                cityName = cityName.replaceAll("(\\[).+(\\])", "");
                cityName = cityName.trim();

                // Unlike getQuestion, the points text is joined to the name with no space and no
                // state code is added.
                questionString+= "<b><big>" + ctx.getString( R.string.points ) + cityName + "?</big></b>";

                break;

            default:

                // Reached only by a constant other than QUESTIONS or CITIES; it adds the question
                // mark but no HTML tags.
                questionString +=question + "?";

                break;

        }

        return questionString;

    }


    public void setQuestion(String question) {
        this.question = question;
    }


    public Category getCategory() {
        return category;
    }


    public void setCategory(Category category) {
        this.category = category;
    }


    public City2 getAnswerCity() {
        return answerCity;
    }


    public void setAnswerCity(City2 answerCity) {
        this.answerCity = answerCity;
    }


    public String getExplanation() {
        return explanation;
    }


    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }


    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }


    @Override
    public String toString() {
        // answerCity.toString() is called directly, so a null answerCity throws here.
        return "Question2{" +
                "id=" + id +
                ", question='" + question + '\'' +
                ", category=" + category +
                ", answerCity=" + answerCity.toString() +
                ", explanation='" + explanation + '\'' +
                '}';
    }
}
