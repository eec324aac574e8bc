package com.adventnet.netflow.schedule;

/**
 * One IP filter of a schedule: an address, a network or a range, on the source side when source
 * is "true" and on the destination side otherwise. getType gives the criteria name the schedule
 * tables are written by (SrcAddr/DstAddr, SrcEntNet/DstEntNet, SrcSetNodes/DstSetNodes), with the
 * values in the same order as the CustomBean of that name: the address; network and mask; mask,
 * start and end.
 */
public class ScheduleCriteria
{
    private String type;
    private String value1;
    private String value2;
    private String value3;
    private String source;

    /**
     * A single address; kind is "IPAddress".
     */
    public ScheduleCriteria(String kind, String address, String source)
    {
        this.source = source;
        this.type = side() + "Addr";
        this.value1 = address;
    }

    /**
     * A network, ("IPNetwork", network, mask, source), or else a range, (start, end, mask,
     * source).
     */
    public ScheduleCriteria(String first, String second, String third, String source)
    {
        this.source = source;
        if ("IPNetwork".equals(first)) {
            this.type = side() + "EntNet";
            this.value1 = second;
            this.value2 = third;
        } else {
            this.type = side() + "SetNodes";
            this.value1 = third;
            this.value2 = first;
            this.value3 = second;
        }
    }

    private String side()
    {
        return "true".equals(source) ? "Src" : "Dst";
    }

    public String getType()
    {
        return type;
    }

    public String getSource()
    {
        return source;
    }

    public String getValue1()
    {
        return value1;
    }

    public String getValue2()
    {
        return value2;
    }

    public String getValue3()
    {
        return value3;
    }
}
