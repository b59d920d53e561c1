/*
 * Holds a feedback category title and builds the fixed list of categories shown for selection.
 */
package com.bridanor.app.model;

import java.util.ArrayList;

public class FeedbackType{
	private String title;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	/**
	 * Each call builds a new list of five entries in a fixed order, which becomes the display
	 * order. Callers may change the returned list without affecting later calls.
	 */
	public static ArrayList<FeedbackType> getFeedbackTypes(){
		ArrayList<FeedbackType> feedbackTypes = new ArrayList<FeedbackType>();
		FeedbackType feedbackType = new FeedbackType();
		feedbackType.setTitle("功能意见");
		feedbackTypes.add(feedbackType);
		
		feedbackType = new FeedbackType();
		feedbackType.setTitle("界面意见");
		feedbackTypes.add(feedbackType);
		
		feedbackType = new FeedbackType();
		feedbackType.setTitle("操作意见");
		feedbackTypes.add(feedbackType);

		feedbackType = new FeedbackType();
		feedbackType.setTitle("新的需求");
		feedbackTypes.add(feedbackType);
		
		feedbackType = new FeedbackType();
		feedbackType.setTitle("其他");
		feedbackTypes.add(feedbackType);
		
		return feedbackTypes;		
	}
	
}
