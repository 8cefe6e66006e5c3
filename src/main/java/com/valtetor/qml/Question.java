/*
 * Loads one quiz question, its three answers and its image from the encrypted question database.
 * The constructor checks the category and falls back to 99, picks that category's table, and gets
 * the question count from a preference cache or a COUNT query. loadQuestion maps an index in the
 * category table to a question id, then reads and decrypts the text and checks the id embedded in
 * it. It then resolves the image and loads, decrypts and may rotate the answers. The database and
 * cursor fields are shared by these steps, and the getters only hold meaningful values after
 * loadQuestion returns true.
 */
package com.valtetor.qml;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.valtetor.library.crypto.StringCipher;

import java.security.InvalidParameterException;
import java.util.Random;

public class Question {
	private QuestionDatabase database;
	
	private String tableName;
	private Cursor cursor = null;
	private int totalQuestions;
	
	private String text;
	private String[] answers = new String[3];
	private int correctIndex;
	private int imageId;
	private int category;
	
	public Question(int category) {
		// Only 1 to 4 and 99 have a table and a cache key. Any other value is logged and replaced
		// by 99, so construction never fails on a bad category.
		if (category != 1 && category != 2 && category != 3 && category != 4 && category != 99) {
			Crashlytics.logException(new InvalidParameterException("Invalid Category: " + String.valueOf(category)));
			category = 99;
		}
		
		this.category = category;
		
		// The table name has to be set first, because the COUNT query in loadTotalQuestions builds
		// its SQL from it.
		setTableName();
		loadTotalQuestions();
	}
	
	/**
	 * Returns false when the count could not be obtained, but the constructor ignores the result
	 * and totalQuestions then stays 0.
	 */
	private boolean loadTotalQuestions() {
		// Obtain from cache if already loaded
		switch (category) {
			case 1:
				totalQuestions = SoodexApp.getInt("TotalQuestion_A", 0);
				break;
			case 2:
				totalQuestions = SoodexApp.getInt("TotalQuestion_B", 0);
				break;
			case 3:
				totalQuestions = SoodexApp.getInt("TotalQuestion_CE", 0);
				break;
			case 4:
				totalQuestions = SoodexApp.getInt("TotalQuestion_D", 0);
				break;
			case 99:
				totalQuestions = SoodexApp.getInt("TotalQuestion_Sign", 0);
				break;
			default:
				return false;
		}

		// A cached 0 counts as "not cached", so an empty table is counted again on every
		// construction.
		if (totalQuestions == 0) {
			return queryTotalQuestions();
		}
		
		return true;
	}
	
	private boolean setTableName() {
		switch (category) {
			case 1:
				tableName = "question_a";
				break;
			case 2:
				tableName = "question_b";
				break;
			case 3:
				tableName = "question_ce";
				break;
			case 4:
				tableName = "question_d";
				break;
			case 99:
				tableName = "question_sign";
				break;
			default:
				return false;
		} 
		
		return true;
	}
	
	/**
	 * Any failure to get the database, run the query or read a row returns false and leaves
	 * totalQuestions unchanged.
	 */
	private boolean queryTotalQuestions() {
		try {
			database = QuestionDatabase.getInstance();
		} catch (Exception e) {
			return false;
		}

		// tableName only ever holds one of the five fixed names set in setTableName, so this
		// string is built from known values only.
		String sql = "SELECT COUNT(*) [counted] FROM " + tableName;
		
		try {
			cursor = database.query(sql);
		} catch (Exception e) {
			return false;
		}
		if (cursor != null && cursor.moveToFirst()) {
			totalQuestions = cursor.getInt(cursor.getColumnIndex("counted"));
			cursor.close();
			// The count is cached under the same per-category key that loadTotalQuestions reads,
			// so later Question objects skip the query.
			switch (category) {
				case 1:
					SoodexApp.putInt("TotalQuestion_A", totalQuestions);
					break;
				case 2:
					SoodexApp.putInt("TotalQuestion_B", totalQuestions);
					break;
				case 3:
					SoodexApp.putInt("TotalQuestion_CE", totalQuestions);
					break;
				case 4:
					SoodexApp.putInt("TotalQuestion_D", totalQuestions);
					break;
				case 99:
					SoodexApp.putInt("TotalQuestion_Sign", totalQuestions);
					break;
				default:
					return false;
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * index is a row _id in the category table, not a question id. Returns true only when the
	 * question text, its id check and all of its answers load.
	 */
	public boolean loadQuestion(int index, String key) {
		int questionId = this.findQuestionId(index);
		
		// findQuestionId returns 0 for every failure, so 0 means no usable question.
		if (questionId > 0) {
			try {
				database = QuestionDatabase.getInstance();
			} catch (Exception e) {
				return false;
			}

	        String sql = "SELECT description, imagetype, image_id" +
	            " FROM question" +
	            " WHERE _id=" + String.valueOf(questionId);

	        try {
	        	cursor = database.query(sql);
			} catch (Exception e) {
				return false;
			}
			if (cursor != null  &&  cursor.moveToFirst()) {
				try {
					// decoded description has the form "text|questionId"
	                String[] tokens = StringCipher.decrypt(key, cursor.getString(cursor.getColumnIndex("description"))).split("\\|");
	                // A decrypted id that differs from the requested one rejects the row. A wrong
	                // key or a missing '|' throws instead, and the catch below logs it and returns
	                // false.
	                if (Integer.valueOf(tokens[1]) != questionId) return false;
	                text = tokens[0];
	                this.loadImage(cursor.getInt(cursor.getColumnIndex("imagetype")), cursor.getInt(cursor.getColumnIndex("image_id")));
				} catch (Exception e) {
					Crashlytics.logException(e);
					return false;
				} finally {
					// The cursor is closed here because loadAnswers reuses the same cursor field
					// for its own query.
					cursor.close();
				}
				
				// loadAnswers runs its query on the database field set above, so it must only be
				// called after that assignment.
				return this.loadAnswers(questionId, key);
			}
			if (cursor != null) cursor.close();
		}
		
		return false;
	}
	
	private int findQuestionId(int index) {
		try {
			database = QuestionDatabase.getInstance();
		} catch (Exception e) {
			return 0;
		}

		String sql = "SELECT question_id FROM " + tableName +
	            " WHERE _id = " + String.valueOf(index);
		
		try {
			cursor = database.query(sql);
		} catch (Exception e) {
			return 0;
		}
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(cursor.getColumnIndex("question_id"));
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return 0;
	}
	
	/**
	 * Answers are stored in row order into the three-slot array. A fourth row would throw when
	 * stored, which is logged and returns false.
	 */
	private boolean loadAnswers(int questionId, String key) {
		String sql = "SELECT description, correct" +
	            " FROM answer" +
	            " WHERE question_id=" + String.valueOf(questionId);

		try {
			cursor = database.query(sql);
		} catch (Exception e) {
			return false;
		}
		if (cursor != null && cursor.moveToFirst()) {
			int counter = 0;
			while (!cursor.isAfterLast()) {
				try {
	                String[] tokens = StringCipher.decrypt(key, cursor.getString(cursor.getColumnIndex("description"))).split("\\|");
	                answers[counter] = tokens[0];
	                // If several rows are marked correct, the last one read sets correctIndex.
	                if (cursor.getInt(cursor.getColumnIndex("correct")) == 1) {
	                    correctIndex = counter;
	                }
	                counter++;
	                cursor.moveToNext();
				} catch (Exception e) {
					Crashlytics.logException(e);
					cursor.close();
					return false;
				}
			}
			
			cursor.close();
			this.shuffleAnswers();
			return true;
		}
		
		if (cursor != null) cursor.close();
		return false;
	}
	
	private void shuffleAnswers() {
		String[] newAnswers = new String[3];
		// nextInt(2) returns only 0 or 1, so the answers are either left as they are or rotated
		// left by one place.
		int startIndex = new Random().nextInt(2);
		
		if (startIndex != 0) {
			// valor al azar diferente de cero, procede a mezclar
			int newCorrectIndex = 0;
			int c = startIndex;
			for (int i = 0; i < newAnswers.length; i++) {
				// Wraps the source index back to the start. Example: answers X,Y,Z with
				// correctIndex 0 and startIndex 1 become Y,Z,X, and the loop sets correctIndex to
				// 2.
				if (c > 2) c = 0;
				newAnswers[i] = answers[c];
				if (correctIndex == c) newCorrectIndex = i;
				c++;
			}
			
			for (int i = 0; i < answers.length; i++) {
				answers[i] = newAnswers[i];
			}
			
			correctIndex = newCorrectIndex;
		}
        
	}
	
	/**
	 * Image types 1 to 5 pick a sign family and any other non-zero type uses the quiz drawables. A
	 * zero type or zero id stores 0, meaning the question has no image.
	 */
	private void loadImage(int imageType, int imageId) {
		if (imageType != 0 && imageId != 0) {
			switch (imageType) {
				case 1:
					this.imageId = SignResources.getRegSignDrawable(imageId);
					break;
				case 2:
					this.imageId = SignResources.getPreSignDrawable(imageId);
					break;
				case 3:
					this.imageId = SignResources.getInfSignDrawable(imageId);
					break;
				case 4:
					this.imageId = SignResources.getTraSignDrawable(imageId);
					break;
				case 5:
					this.imageId = SignResources.getEduSignDrawable(imageId);
					break;
				default:
					this.imageId = SignResources.getQuizDrawable(imageId);
			}
		} else {
			this.imageId = 0;
		}
	}

	public String getText() {
		return text;
	}
	
	public String getAnswer(int index) {
		// Indexes outside 0 to 2 return null instead of throwing.
		if (index >= 0 && index <= 2)
			return answers[index];
		else
			return null;
	}
	
	public int getCorrectIndex() {
		return correctIndex;
	}
	
	public int getImageId() {
		return this.imageId;
	}
	
	public int getTotalQuestions() {
		return totalQuestions;
	}
}
