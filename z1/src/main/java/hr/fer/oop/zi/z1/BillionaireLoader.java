package hr.fer.oop.zi.z1;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class BillionaireLoader {

    /**
     * Loads a tab-separated file with a header line: rank, name, age (empty when unknown),
     * net worth in millions, country.
     */
    public static List<BillionaireDatum> load(String path) {
        try {
            // The whole file is read into memory. skip(1) drops the header. The split limit -1
            // keeps empty fields, so an empty age still gives five fields. A non-numeric rank, age
            // or net worth throws NumberFormatException, and a row with fewer than five fields
            // throws ArrayIndexOutOfBoundsException.
            return Files.readAllLines(Path.of(path), StandardCharsets.UTF_8).stream()
                    .skip(1)
                    .map(line -> line.split("\t", -1))
                    .map(f -> new BillionaireDatum(Integer.parseInt(f[0]), f[1],
                            f[2].isEmpty() ? null : Integer.valueOf(f[2]), Integer.parseInt(f[3]), f[4]))
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException("Can not load " + path, e);
        }
    }
}
