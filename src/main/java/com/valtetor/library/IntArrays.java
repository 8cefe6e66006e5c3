package com.valtetor.library;

/**
 * Stores an int array as comma-separated text and reads it back into an array of the same size.
 */
public class IntArrays {
	public static String serialize(int[] values) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				result.append(",");
			result.append(values[i]);
		}
		return result.toString();
	}

	/**
	 * Fills target from the front; values beyond its length are ignored.
	 */
	public static void deserialize(String text, int[] target) {
		String[] tokens = text.split(",");
		for (int i = 0; i < tokens.length && i < target.length; i++) {
			target[i] = Integer.parseInt(tokens[i].trim());
		}
	}
}
