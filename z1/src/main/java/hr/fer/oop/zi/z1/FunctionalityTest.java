/*
 * Checks that BillionaireLoader reads the Forbes datasets into BillionaireDatum records and that
 * the BillionaireStats counting and histogram methods give the expected figures. Each test loads
 * its dataset again from a path and then makes AssertJ assertions on the result, so the tests
 * share no state and can run in any order.
 */
package hr.fer.oop.zi.z1;

import hr.fer.junit.grading.Grading;
import hr.fer.junit.grading.SuppressMessage;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import org.junit.jupiter.api.DisplayName;

class FunctionalityTest {

    @Grading(testGroup = "mainExample")
    @SuppressMessage("Can not achieve given example")
    @DisplayName("Testing provided example")
    void testMain() {
        // The path is relative, so it resolves against the working directory, and the test only
        // finds the file when run from the module root.
        Path datasetPath = Path.of("src", "main", "resources", "forbes_2022_top500_mini.tsv");

        List<BillionaireDatum> dataset = BillionaireLoader.load(datasetPath.toString());

        assertThat(BillionaireStats.countCountry(dataset, "United States"))
                .isEqualTo(8);

        assertThat(BillionaireStats.countAgeRange(dataset, 27, 50))
                .isEqualTo(3);

        // The histogram values are Long, so the expected value must be 3L: a boxed Integer 3 would
        // not equal the Long. A key with no bin returns null and fails the assertion.
        assertThat(BillionaireStats.makeHistogram(dataset, 21000).get(111000))
                .isEqualTo(3L);
    }

    @Grading(testGroup = "makeHistogram")
    @SuppressMessage("making histogram is not working correctly")
    @DisplayName("testing histogram creation (method makeHistogram)")
    void testMakeHistogram() throws Exception {
        Path datasetPath = Path.of("src", "main", "resources", "forbes_2022_top500.tsv");

        List<BillionaireDatum> dataset = BillionaireLoader.load(datasetPath.toString());

        Map<Integer, Long> histogram = BillionaireStats.makeHistogram(dataset, 30000);

        // Seven distinct bin keys are expected for a bin width of 30000.
        assertThat(histogram.size()).isEqualTo(7);
        assertThat(histogram.get(65400)).isEqualTo(9L);
    }

    @Grading(testGroup = "countAgeRange")
    @SuppressMessage("counting age range is not working correctly")
    @DisplayName("testing counting age range (method countAgeRange)")
    void testCountAgeRange() throws Exception {
        Path datasetPath = Path.of("src", "main", "resources", "forbes_2022_top500.tsv");

        List<BillionaireDatum> dataset = BillionaireLoader.load(datasetPath.toString());

        assertThat(BillionaireStats.countAgeRange(dataset, 16, 42)).isEqualTo(30);
    }

    @Grading(testGroup = "countCountry")
    @SuppressMessage("counting by country is not working correctly")
    @DisplayName("testing counting by country (method countCountry)")
    void testCountCountry() throws Exception {
        Path datasetPath = Path.of("src", "main", "resources", "forbes_2022_top500.tsv");

        List<BillionaireDatum> dataset = BillionaireLoader.load(datasetPath.toString());

        assertThat(BillionaireStats.countCountry(dataset, "Germany")).isEqualTo(21);
    }

    @Grading(testGroup = "loadData")
    @SuppressMessage("loading data is not working correctly")
    @DisplayName("testing loading data (method load)")
    void testLoadData() throws Exception {
        Path datasetPath = Path.of("src", "main", "resources", "forbes_2022_top500.tsv");

        List<BillionaireDatum> dataset = BillionaireLoader.load(datasetPath.toString());

        assertThat(dataset.size()).isEqualTo(500);
        // List indices start at zero, so index 33 is the 34th record loaded.
        assertThat(dataset.get(33).getAge()).isEqualTo(50);
        // subList(106, 109) takes indices 106 to 108. Recursive comparison matches the records
        // field by field. The middle entry expects a null age, not 0, and all three share rank
        // 106.
        assertThat(dataset.subList(106, 109))
                .usingRecursiveComparison()
                .isEqualTo(List.of(
                        new BillionaireDatum(106, "Carl Icahn", 86, 16500, "United States"),
                        new BillionaireDatum(106, "Hank & Doug Meijer", null, 16500, "United States"),
                        new BillionaireDatum(106, "Lukas Walton", 35, 16500, "United States")
                )
        );
    }
}
