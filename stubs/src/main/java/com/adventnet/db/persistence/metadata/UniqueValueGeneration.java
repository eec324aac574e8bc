// Stand-in for the data-access framework's UniqueValueGeneration: the generator of a column's values,
// here the name of the PostgreSQL sequence the column's default draws from.
package com.adventnet.db.persistence.metadata;

public class UniqueValueGeneration {
    private final String generatorName;

    public UniqueValueGeneration(String generatorName) {
        this.generatorName = generatorName;
    }

    public String getGeneratorName() {
        return generatorName;
    }
}
