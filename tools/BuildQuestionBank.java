import com.valtetor.library.security.Crypto;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints the SQL of the question bank src/main/assets/qml (practice wording), its texts sealed with
 * MY_APP_HASH. After a build, from the project's root:
 *   rm -f src/main/assets/qml; java -cp target/classes tools/BuildQuestionBank.java | sqlite3 src/main/assets/qml
 */
public class BuildQuestionBank {
	static final String[] LEVEL_TABLES = {"question_a", "question_b", "question_ce", "question_d"};
	static final String[] LEVEL_NAMES = {"A", "B", "C/E", "D"};
	static final int PER_TABLE = 65;
	static final int[] SIGN_COUNTS = {53, 55, 58, 18, 9};
	static final String[] SIGN_WORDS = {"reglamentaria", "preventiva", "informativa", "temporal", "educativa"};

	static final Random rnd = new Random(7);
	static final StringBuilder sql = new StringBuilder();
	static String key;
	static int nextId = 1;

	public static void main(String[] args) throws Exception {
		String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8");
		Matcher m = Pattern.compile("name=\"MY_APP_HASH\">([^<]+)<").matcher(strings);
		m.find();
		key = m.group(1);

		sql.append("BEGIN;\n")
				.append("CREATE TABLE info (version INTEGER);\nINSERT INTO info VALUES (7);\n")
				.append("CREATE TABLE question (_id INTEGER PRIMARY KEY, description TEXT, imagetype INTEGER, image_id INTEGER);\n")
				.append("CREATE TABLE answer (_id INTEGER PRIMARY KEY, question_id INTEGER, description TEXT, correct INTEGER);\n");

		// Sign questions: which sign is shown, answered by its name and two others of its type.
		sql.append("CREATE TABLE question_sign (_id INTEGER PRIMARY KEY, question_id INTEGER);\n");
		for (int row = 1; row <= 70; row++) {
			int type = (row - 1) % 5 + 1;
			int sign = rnd.nextInt(SIGN_COUNTS[type - 1]) + 1;
			List<String> wrong = new ArrayList<>();
			while (wrong.size() < 2) {
				int other = rnd.nextInt(SIGN_COUNTS[type - 1]) + 1;
				String name = signName(type, other);
				if (other != sign && !wrong.contains(name))
					wrong.add(name);
			}
			int id = question("¿Qué señal es esta?", type, sign, signName(type, sign), wrong.get(0), wrong.get(1));
			sql.append("INSERT INTO question_sign VALUES (").append(row).append(", ").append(id).append(");\n");
		}

		// Level questions: sums to practise with; every fifth shows a quiz picture, every seventh a sign.
		for (int level = 0; level < LEVEL_TABLES.length; level++) {
			sql.append("CREATE TABLE ").append(LEVEL_TABLES[level]).append(" (_id INTEGER PRIMARY KEY, question_id INTEGER);\n");
			for (int row = 1; row <= PER_TABLE; row++) {
				int a = rnd.nextInt(50) + 1, b = rnd.nextInt(50) + 1;
				int imageType = 0, imageId = 0;
				if (row % 5 == 0) {
					imageType = 6;
					imageId = (row / 5 - 1) % 15 + 1;
				} else if (row % 7 == 0) {
					imageType = row % 5 + 1;
					imageId = row % 9 + 1;
				}
				String text = "Categoría " + LEVEL_NAMES[level] + ", práctica " + row + ":\\n¿Cuánto es " + a + " + " + b + "?";
				int id = question(text, imageType, imageId, String.valueOf(a + b), String.valueOf(a + b + 1 + rnd.nextInt(5)), String.valueOf(a + b - 1 - rnd.nextInt(5)));
				sql.append("INSERT INTO ").append(LEVEL_TABLES[level]).append(" VALUES (").append(row).append(", ").append(id).append(");\n");
			}
		}
		sql.append("COMMIT;\n");
		System.out.print(sql);
	}

	static String signName(int type, int sign) {
		return "Señal " + SIGN_WORDS[type - 1] + " n.º " + sign;
	}

	/**
	 * Adds a question ("text|id", sealed) and its three answers in random order, the first given
	 * being the right one. Returns the question's id.
	 */
	static int question(String text, int imageType, int imageId, String right, String wrong1, String wrong2) throws Exception {
		int id = nextId++;
		sql.append("INSERT INTO question VALUES (").append(id).append(", '").append(Crypto.encrypt(key, text + "|" + id))
				.append("', ").append(imageType).append(", ").append(imageId).append(");\n");
		List<String> answers = new ArrayList<>(List.of(right, wrong1, wrong2));
		Collections.shuffle(answers, rnd);
		for (String answer : answers) {
			sql.append("INSERT INTO answer (question_id, description, correct) VALUES (").append(id).append(", '")
					.append(Crypto.encrypt(key, answer)).append("', ").append(answer.equals(right) ? 1 : 0).append(");\n");
		}
		return id;
	}
}
