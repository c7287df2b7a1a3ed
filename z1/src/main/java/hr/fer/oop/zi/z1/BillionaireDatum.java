/*
 * Holds one billionaire's row of data (rank, name, age, net worth in millions, country), fixed at
 * construction. Age is a boxed Integer so that null can mark an unknown age.
 */
package hr.fer.oop.zi.z1;

public class BillionaireDatum {
    private final int rank;
    private final String name;
    private final Integer age;
    private final int netWorth;
    private final String country;

    public BillionaireDatum(int rank, String name, Integer age, int netWorth, String country) {
        this.rank = rank;
        this.name = name;
        this.age = age;
        this.netWorth = netWorth;
        this.country = country;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    /** @return age, or null when it is unknown */
    public Integer getAge() {
        return age;
    }

    /** @return net worth in millions */
    public int getNetWorth() {
        return netWorth;
    }

    public String getCountry() {
        return country;
    }
}
