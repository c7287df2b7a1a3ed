package hr.fer.oop.zi.z1;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class BillionaireStats {

    public static long countCountry(List<BillionaireDatum> data, String country) {
        // The argument is the receiver of equals, so a null country in the data simply does not
        // match.
        return data.stream().filter(d -> country.equals(d.getCountry())).count();
    }

    /** Counts those aged from..to, both included; unknown ages are not counted. */
    public static long countAgeRange(List<BillionaireDatum> data, int from, int to) {
        return data.stream().map(BillionaireDatum::getAge).filter(a -> a != null && a >= from && a <= to).count();
    }

    /**
     * @return count of each bin of net worth, keyed by its lower bound (smallest net worth + k * binWidth);
     *         empty bins are left out
     */
    public static Map<Integer, Long> makeHistogram(List<BillionaireDatum> data, int binWidth) {
        // Empty data gives min 0 and an empty map. A binWidth of 0 throws ArithmeticException once
        // there is any data.
        int min = data.stream().mapToInt(BillionaireDatum::getNetWorth).min().orElse(0);
        // The difference is never negative, so the division floors. For example, with min 1000,
        // width 500 and net worth 2300: 1000 + 1300 / 500 * 500 = 2000. TreeMap keeps the bins in
        // ascending order.
        return data.stream().collect(Collectors.groupingBy(
                d -> min + (d.getNetWorth() - min) / binWidth * binWidth, TreeMap::new, Collectors.counting()));
    }
}
