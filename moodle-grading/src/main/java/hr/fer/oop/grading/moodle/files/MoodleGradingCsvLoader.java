/*
 * Reads a comma-separated export whose first row is a header and turns each later row into a
 * StudentSubmission from its first four columns, taken by position rather than by header name.
 * load must be called before getStudentSubmissions, which returns null until then, and each call
 * to load replaces the list.
 */
package hr.fer.oop.grading.moodle.files;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class MoodleGradingCsvLoader {
	
	private Path path;
	private List<StudentSubmission> submissions;
	

	public MoodleGradingCsvLoader(Path path) {
		this.path = path;
	}

	public List<StudentSubmission> getStudentSubmissions() {
		return submissions;
	}

	public void load() throws IOException {
		submissions = new LinkedList<>();
		try(BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			CSVFormat format = CSVFormat.Builder.create(CSVFormat.DEFAULT)
				.setHeader()
				.setSkipHeaderRecord(true)
			.build();
			
			for(CSVRecord record: format.parse(reader)) {
				String id = extarctIdentifier(record.get(0));
				String name = record.get(1);
				String jmbag = record.get(2);
				String email = record.get(3);
				submissions.add(new StudentSubmission(id, name, jmbag, email));
			}
		}
		
	}
	
	/**
	 * Returns the text from the first digit onward, so "Entry 4711" gives "4711" and "a1b2" gives
	 * "1b2". Text with no digit throws.
	 */
	private String extarctIdentifier(String text) {
		for(int i=0; i<text.length(); i++) {
			if(Character.isDigit(text.charAt(i))) {
				return text.substring(i);
			}
		}
		throw new RuntimeException("Can not parse submission id. Expecting '" + text + "' to have number id at the end");
	}

}
