/*
 * Reads the total percentage from build/gradingResult.txt under a project directory. load must run
 * before getTotalPercent, which stays 0 when the file is absent.
 */
package hr.fer.oop.grading.moodle.files;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradingResultsFileLoader {
	
	private Logger log = LoggerFactory.getLogger(getClass());
	private Path projectPath;
	private int totalPercent;


	public GradingResultsFileLoader(Path projectPath) {
		this.projectPath = projectPath;
	}
	
	public void load() throws IOException {
		Path gradingResultsFilePath = projectPath.resolve("build").resolve("gradingResult.txt");
		if(Files.exists(gradingResultsFilePath)) {
			List<String> allLines = Files.readAllLines(gradingResultsFilePath, StandardCharsets.UTF_8);
			// Only the last line is used, and an empty file makes this index -1, so get throws.
			String lastLine = allLines.get(allLines.size() - 1);
			// the percent value sits between a fixed 15-char label and the trailing character
			String percent = lastLine.substring(15, lastLine.length() - 1);
			// A last line of 17 characters yields the two characters at indexes 15 and 16, such as
			// 85.
			totalPercent = Integer.parseInt(percent);
		} else {
			log.info("Can not load gradingResults.txt from file {}", gradingResultsFilePath);
		}
	}
	
	public int getTotalPercent() {
		return totalPercent;
	}
}
