/*
 * Holds one process-wide instance that owns an IPv4 and an IPv6 IpGroupSession and the logger
 * handed to each session it builds, and sends each flow lookup to the session that matches the
 * address kind. buildSession creates a session for a category, builds it, and installs it only if
 * the build left an index. lookup reads whichever session is installed and returns null when there
 * is none. A command-line main runs a benchmark: it generates a synthetic IpGroupSet, indexes it,
 * can remove a range, times repeated lookups, prints memory and object counters, and can dump the
 * set, the index and lookup results to a file.
 */
package com.adventnet.netflow.ipgrp;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.logging.Logger;

/**
 * IpGroupApi provides APIs to support the management of IpGrouping
 */
public class IpGroupApi
{
    /**
     * The single instance is created by the static block below when the class loads, so
     * getInstance never returns null.
     */
    static private IpGroupApi ipGapiOne = null;
    static {
        ipGapiOne = new IpGroupApi();
    }

    /**
     * IpGroupApi Stand-Alone Test Function
     */
    public static void main(String[] args)
    {
        IpGroupApi.print("----------------------------------------------------------- Automation Testing");

        // Process any cmdLine arguments
        String ofname = null;
        String ipgnos = null;
        // Defaults for when -g or -l is absent: 1000 generated groups and one million lookups in
        // each timed round.
        int ipgnums = 1000;
        String lkpnos = null;
        int lookups = 1000000;
        String popall = null;
        // isall defaults to true, so the id 0 'ALL' group is added unless -f supplies some other
        // value; Boolean.valueOf treats anything but a case-insensitive "true" as false, and -e
        // and -r work the same way.
        boolean isall = true;
        String exmode = null;
        boolean isexcl = false;
        String remchk = null;
        boolean isrem = false;
        boolean ishelp = false;
        // isright is cleared by any unrecognised argument and by an option whose value is missing.
        boolean isright = true;

        if (args != null) {
            try {
                for (int i = 0; i < args.length; i++) {
                    // Each value option takes the next argument through ++i. An option left last
                    // with no value throws ArrayIndexOutOfBoundsException, which the catch below
                    // treats as an invalid command.
                    if (args[i].equals("-h"))
                        ishelp = true;
                    else if (args[i].equals("-o"))
                        ofname = args[++i];
                    else if (args[i].equals("-l"))
                        lkpnos = args[++i];
                    else if (args[i].equals("-g"))
                        ipgnos = args[++i];
                    else if (args[i].equals("-f"))
                        popall = args[++i];
                    else if (args[i].equals("-e"))
                        exmode = args[++i];
                    else if (args[i].equals("-r"))
                        remchk = args[++i];
                    else
                        isright = false;
                }
            } catch (ArrayIndexOutOfBoundsException aiobex) {
                isright = false;
            }
        }

        // Invalid input is checked before -h, so when both appear only the invalid-command message
        // prints before the usage line.
        if ( !isright ) {
            print("IpGroupApi: Invalid Command");
            usage();
            return;
        }
        
        if (ishelp) {
            print("IpGroupApi: Printing Help");
            usage();
            return;
        }

        if (ipgnos != null) {
            try {
                // A non-numeric count such as "-g abc" ends the run before any work. A negative
                // count parses without error and makes the generation loop run zero times.
                ipgnums = Integer.parseInt(ipgnos);
            } catch (Exception nfex) {
                print("IpGroupApi: Invalid IpGroup Numbers");
                return;
            }
        }

        if (lkpnos != null) {
            try {
                lookups = Integer.parseInt(lkpnos);
            } catch (Exception nfex) {
                print("IpGroupApi: Invalid Lookup Numbers");
                return;
            }
        }

        if (popall != null)
            isall = Boolean.valueOf(popall).booleanValue();
        if (exmode != null)
            isexcl = Boolean.valueOf(exmode).booleanValue();
        if (remchk != null)
            isrem = Boolean.valueOf(remchk).booleanValue();

        print("----------------------------------------------------------- Initial Processing");
        // Heap figures are taken before and after a requested gc and a 5 second pause, giving an
        // idle baseline that the later snapshots can be compared against.
        snapshot(false);

        try { Thread.sleep(5000); } catch (InterruptedException iex) {}

        Runtime.getRuntime().gc();
        snapshot(false);

        IpGroupApi ipGapi = IpGroupApi.getInstance();

        // The test session is installed as the singleton's IPv4 session, and IpGroupReport reads
        // that session at the end of the run.
        IpGroupSession ipGsesTest = new IpGroupSession(IpGroupSession.IPV4);
        ipGapi.setSession(ipGsesTest);

        long time = System.currentTimeMillis();
        IpGroupSet ipGstTest = ipGapi.genTestSample(ipgnums, isall, isexcl);
        time = System.currentTimeMillis() - time;
        if (ipGstTest == null || ipGstTest.size() == 0) {
            print("IpGroupApi: Missing/Empty IpGroupSet Data");
            return;
        }
        print("IpGroupSet: size()               = " + ipGstTest.size());
        print("IpGroupSet: Time Taken (msecs)   = " + time);
        // Math.max(1, time) avoids dividing by zero when generation takes under a millisecond. The
        // long casts keep size*1000 from overflowing int.
        print("IpGroupSet: Rate per sec         = " + (((long)ipGstTest.size() * (long)1000) / Math.max(1, time)));
        // The set is attached to the session before the index is built from it.
        ipGsesTest.setIpGroupSet(ipGstTest);

        time = System.currentTimeMillis();
        IpRangeIndex ipRixTest = ipGsesTest.createIndex(ipGstTest);
        time = System.currentTimeMillis() - time;
        if (ipRixTest == null || ipRixTest.size() == 0) {
            print("IpGroupApi: Missing/Empty IpRangeIndex Data");
            return;
        }
        print("IpRangeIndex: size()             = " + ipRixTest.size());
        print("IpRangeIndex: Time Taken (msecs) = " + time);
        print("IpRangeIndex: Rate per sec       = " + (((long)ipRixTest.size() * (long)1000) / Math.max(1, time)));
        ipGsesTest.setIpRangeIndex(ipRixTest);

        if (isrem) {
            print("-------------------------------------------------------- Removal Function Test");
            IpGroup ipG = new IpGroup();
            ipG.setId(0);
            ipG.setName("ipG_0_ALL");
            ipG.setState(0);
            IpGroupSet ipGstMapping = new IpGroupSet();
            ipGstMapping.add(ipG, 0);
            // Removal test: a range covering 1 to 4294967294 is mapped to a group with id 0 named
            // ipG_0_ALL and removed from the index, and the index size left afterwards is printed.
            IpRange ipR = new IpRange(1L, 4294967294L);
            ipR.setMapping(ipGstMapping);
            ipRixTest.remove(ipR);
            // The locals are nulled so that the removal objects are unreachable before the
            // following gc and counter snapshots.
            ipG = null;
            ipGstMapping = null;
            ipR = null;
            int size_Rem = ipRixTest.size();
            print("IpRangeIndex.remove(ipR): size() = " + size_Rem);
        }

        print("---------------------------------------------------------- Pre GC Memory Usage");
        snapshot(true);

        try { Thread.sleep(5000); } catch (InterruptedException iex) {}

        Runtime.getRuntime().gc();
        print("--------------------------------------------------------- Post GC Memory Usage");
        snapshot(true);

        // Three identical rounds each look up addresses 0 to lookups-1 with app 444, interfaces 1
        // and 11, tos 0 and no IPv6 address. Only the first and last iterations read the clock, so
        // time covers the whole round.
        int rounds = 3;
        for (int r = 1; r <= rounds; r++) {
            print("----------------------------------------------------------- Lookup Round : <"+r+">");
            int results0 = 0, results1 = 0, results2 = 0, results3 = 0, resultsN = 0;
            for (int i = 0; i < lookups; i++) {
                // If lookups is 0, the clock is never read inside the loop and time keeps its
                // value from the index build.
                if (i == 0)
                    time = System.currentTimeMillis();
                Integer [] idList = ipGsesTest.lookup(i, 444, 1, 11, 0L, null);
                if (i + 1 == lookups)
                    time = System.currentTimeMillis() - time;

                // Results are grouped by how many group ids came back; a null array and an empty
                // array both count as zero.
                if (idList == null || idList.length == 0)
                    results0++;
                else if (idList.length == 1)
                    results1++;
                else if (idList.length == 2)
                    results2++;
                else if (idList.length == 3)
                    results3++;
                else
                    resultsN++;
            }
            print("Lookup: Lookup Numbers     = " + lookups);
            print("Lookup: Time Taken (msecs) = " + time);
            print("Lookup: Rate per sec       = " + (((long)lookups * (long)1000) / Math.max(1, time)));
            print("Lookup: Results_0 Count = " + results0);
            print("Lookup: Results_1 Count = " + results1);
            print("Lookup: Results_2 Count = " + results2);
            print("Lookup: Results_3 Count = " + results3);
            print("Lookup: Results_N Count = " + resultsN);
        }

        print("----------------------------------------------------- Post Lookup Memory Usage");
        snapshot(true);

        try { Thread.sleep(5000); } catch (InterruptedException iex) {}

        Runtime.getRuntime().gc();
        print("----------------------------------------------------------- Final Memory Usage");
        snapshot(true);

        print("--------------------------------------------------- IpGroupApi: Summary Report");
        // The report requests a gc before collecting, and it reads the singleton's session, which
        // is the test session installed above.
        IpGroupReport ipGrpt = new IpGroupReport(true);
        print(ipGrpt.toString());

        // Dump out the IpGroupSet, IpRangeIndex for verification purposes
        if (ofname != null) {
            print("---------------------------------------- Generating Result Verification Output");
            print("---------------------------------------------- Refer Output File : " + ofname);
            StringBuffer ofile = new StringBuffer();
            ofile.append("<IpGroupApi>\r\n\r\n");
            print("------------------------------------------ Generating IpGroupSet Config Output");
            ofile.append(ipGstTest.toString()).append("\r\n\r\n");
            print("----------------------------------------------- Generating IpRangeIndex Output");
            ofile.append(ipRixTest.toString()).append("\r\n\r\n");
            print("---------------------------------------- Generating Lookup Verification Output");
            ofile.append("<Lookups>\r\n");
            for (int i = 0; i < lookups; i++) {
                // The verification dump repeats the lookups with app 111, one of the three apps
                // each generated group carries, where the timed rounds use 444. Each line has the
                // form <i_111_1_11> :: {ids} or {<null>}.
                Integer [] idList = ipGsesTest.lookup(i, 111, 1, 11, 0L, null);
                ofile.append("  <").append(i).append("_111_1_11").append(">").append(" :: ");
                if (idList == null)
                    ofile.append("{<null>}");
                else {
                    // The braces are written inside the loop, so an empty non-null array writes
                    // nothing after the " :: " separator.
                    for (int j = 0; j < idList.length; j++) {
                        if (j == 0)
                            ofile.append("{");
                        ofile.append(idList[j]);
                        if (j + 1 < idList.length)
                            ofile.append(", ");
                        else if (j + 1 == idList.length)
                            ofile.append("}");
                    }
                }
                ofile.append("\r\n");
            }
            ofile.append("</Lookups>");
            ofile.append("\r\n</IpGroupApi>\r\n");
            BufferedWriter bwriter = null;
            try {
                // The file is overwritten because append is false. A write failure only prints a
                // message and the run still completes, and close runs in finally either way.
                FileWriter fwriter = new FileWriter(ofname, false);
                bwriter = new BufferedWriter(fwriter);
                bwriter.write(ofile.toString());
                bwriter.flush();
            } catch (Exception ioex) {
                print("Lookup: Failure Writing Output File");
            } finally {
                if (bwriter != null)
                    try { bwriter.close(); } catch (Exception cex) {}
            }
        }

        print("------------------------------------------------------------------------------");
        print("----------------------------------------------- IpGroupApi: Test Run Completed");
    }


    /**
     * Prints the JVM heap figures, with used computed as total minus free. When isobject is true,
     * it also prints each class's static news and gcs counters and their difference as used.
     */
    private static void snapshot(boolean isobject)
    {
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        long used = total - free;
        print("Memory: (max, total, free, used) = ("+max+", "+total+", "+free+", "+used+")");

        if ( !isobject)
            return;

        int news, gcs;
        news = IpGroup.news;
        gcs = IpGroup.gcs;
        print("IpGroup:      (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
        news = IpRange.news;
        gcs = IpRange.gcs;
        print("IpRange:      (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
        news = IpGroupSet.news;
        gcs = IpGroupSet.gcs;
        print("IpGroupSet:   (new, gc, used) = (" + news + ", " + gcs + ", " + (news - gcs) + ")");
    }

    static void print(String message)
    {
      // Null, empty or whitespace-only messages are dropped without output.
      if (message == null || message.trim().equals(""))
        return;
      System.out.println(message);
    }

    private static void usage()
    {
        System.out.println("Usage: java IpGroupApi  [-o <output_result_file>]"
            + "  [-l <lookup_numbers>]  [-g <ip_group_numbers>]"
            + "  [-f <is_all_ip_group>]  [-e <is_excl_ip_Range>]"
            + "  [-r <is_remove_check>]");
    }


    /**
     * The IPv4 session is replaced through setSession and read by getSession and by IPv4 lookups.
     * ipGsesIpv6 is set only by buildSession for the IPV6 category.
     */
    private IpGroupSession ipGsesOne = null;
    private IpGroupSession ipGsesIpv6 = null;
    private Logger nflogger = null;

    private IpGroupApi()
    {
        nflogger = Logger.getLogger("com.adventnet.netflow");
    }

    public static IpGroupApi getInstance()
    {
        return ipGapiOne;
    }

    public Logger getLogger()
    {
        return nflogger;
    }

    /**
     * A null argument is ignored and the current logger is kept.
     */
    public void setLogger(Logger nflogger)
    {
        if (nflogger != null)
            this.nflogger = nflogger;
    }

    public IpGroupSession getSession()
    {
        return ipGsesOne;
    }

    /**
     * Replaces the IPv4 session. Null is accepted, and after that IPv4 lookups return null.
     */
    public void setSession(IpGroupSession ipGses)
    {
        if (ipGsesOne == null)
            ipGsesOne = ipGses;
        else {
            synchronized (ipGsesOne) {
                ipGsesOne = ipGses;
            }
        }
    }

    public IpGroupSession buildSession()
    {
        IpGroupSession ipGses = new IpGroupSession(IpGroupSession.IPV4);
        ipGses.setLogger(nflogger);
        ipGses.build();
        // Uses the default build and, unlike buildSession(int, boolean), does not install the
        // result; it returns null when the build leaves no index.
        return ipGses.isIndex() ? ipGses : null;
    }


    /**
     * Builds the index of one category's groups (IpGroupSession.IPV4 or IPV6) and installs it for
     * the lookups; a build that leaves no index clears that category's session.
     */
    public IpGroupSession buildSession(int ctgy, boolean isBetween)
    {
        IpGroupSession ipGses = new IpGroupSession(ctgy);
        ipGses.setLogger(nflogger);
        ipGses.build(isBetween);
        if (!ipGses.isIndex())
            ipGses = null;
        // Any category other than IPV6 goes to the IPv4 slot through setSession, and a null result
        // still replaces the previous session there.
        if (ctgy == IpGroupSession.IPV6)
            ipGsesIpv6 = ipGses;
        else
            setSession(ipGses);
        return ipGses;
    }

    /**
     * Ids of the groups holding the address whose filters accept the flow, or null when none do or
     * no index is built. A null ipv6a looks ipa up among the IPv4 groups, else ipv6a among the IPv6
     * groups.
     */
    public Integer[] lookup(long ipa, int appid, int iintfid, int ointfid, long tos, BigInteger ipv6a)
    {
        // The session field is read once into a local, so the null check and the call both use the
        // same session even if it is replaced between them.
        IpGroupSession ipGses = (ipv6a == null) ? ipGsesOne : ipGsesIpv6;
        return (ipGses == null) ? null : ipGses.lookup(ipa, appid, iintfid, ointfid, tos, ipv6a);
    }

    /**
     * Same, given the flow's address bytes: none or 4 bytes mean an IPv4 address (looked up as ipa),
     * 16 bytes an IPv6 address, taken as an unsigned number.
     */
    public Integer[] lookup(long ipa, int appid, int iintfid, int ointfid, long tos, byte[] ipBytes)
    {
        // An array of any length other than 4 is treated as IPv6. The sign argument 1 reads the
        // bytes as unsigned, so a leading 0xff byte does not make the number negative.
        BigInteger ipv6a = (ipBytes == null || ipBytes.length == 4) ? null : new BigInteger(1, ipBytes);
        return lookup(ipa, appid, iintfid, ointfid, tos, ipv6a);
    }

    /**
     * The numeric value of a dotted IPv4 address, e.g. "10.0.0.1" gives 167772161; -1 (out of
     * the lookup bounds) for anything else.
     */
    public long getAddressLong(String address)
    {
        if (address == null)
            return -1;
        // The limit -1 keeps trailing empty strings, so "1.2.3.4." gives five parts and is
        // rejected; without it the split would give four parts and be accepted.
        String[] parts = address.trim().split("\\.", -1);
        if (parts.length != 4)
            return -1;
        long addr = 0;
        try {
            for (int i = 0; i < 4; i++) {
                int part = Integer.parseInt(parts[i]);
                // Integer.parseInt accepts a leading sign, so "+1" passes as 1, while "-1" is
                // rejected by this range check.
                if (part < 0 || part > 255)
                    return -1;
                addr = (addr << 8) | part;
            }
        } catch (NumberFormatException nfex) {
            return -1;
        }
        return addr;
    }

    /**
     * genTestSample
     *
     * Generates an IpGroupSet, which can be used on its own for automation
     * testing or adjunct to other testing.
     *
     * @param ipgnums - Number of IP Groups to be generated in the IpGroupSet
     * @param isall - Add 'ALL' IPs IpGroup in the end
     * @param isexcl - Mark the sample's exclusion ranges as Excl
     *
     * @return IpGroupSet, or null if empty
     */
    public IpGroupSet genTestSample(int ipgnums, boolean isall, boolean isexcl)
    {
        IpGroupSet ipGstTest = new IpGroupSet();
        IpRange ipR = null;
        // mode is passed to setExcl for the five ranges built with it below: 1 when -e is true, 0
        // otherwise.
        int mode = isexcl ? 1 : 0;

        // Group i+1 gets only ranges inside i*1000+1 to i*1000+999, so no two generated groups
        // share an address; for example group 3 (i=2) stays within 2001 to 2999.
        for (int i = 0; i < ipgnums; i++) {
            IpGroup ipG = new IpGroup();
            ipG.setId(i + 1);
            ipG.setName("ipG_" + (i + 1));
            ipG.setState(0);

            // The ranges overlap, repeat and nest: 1..100 is added four times and the single
            // address 150 four times, inside 140..160 and 130..170, with 201..500 meeting 500..900
            // at 500.
            ipG.addRange(new IpRange(i * 1000 + 1, i * 1000 + 100));
            ipR = new IpRange(i * 1000 + 91, i * 1000 + 110);
            ipR.setExcl(mode);
            ipG.addRange(ipR);
            ipG.addRange(new IpRange(i * 1000 + 150));
            ipR = new IpRange(i * 1000 + 140, i * 1000 + 160);
            ipR.setExcl(mode);
            ipG.addRange(ipR);
            ipG.addRange(new IpRange(i * 1000 + 130, i * 1000 + 170));
            ipG.addRange(new IpRange(i * 1000 + 150));
            ipG.addRange(new IpRange(i * 1000 + 150));
            ipR = new IpRange(i * 1000 + 150);
            ipR.setExcl(mode);
            ipG.addRange(ipR);
            ipR = new IpRange(i * 1000 + 201, i * 1000 + 500);
            ipR.setExcl(mode);
            ipG.addRange(ipR);
            ipG.addRange(new IpRange(i * 1000 + 500, i * 1000 + 900));
            ipG.addRange(new IpRange(i * 1000 + 999));
            ipG.addRange(new IpRange(i * 1000 + 1, i * 1000 + 100));
            ipG.addRange(new IpRange(i * 1000 + 1, i * 1000 + 100));
            ipR = new IpRange(i * 1000 + 1, i * 1000 + 100);
            ipR.setExcl(mode);
            ipG.addRange(ipR);

            // Every generated group gets apps 111, 222 and 333.
            ipG.addApp(111);
            ipG.addApp(222);
            ipG.addApp(333);

            ipGstTest.add(ipG, 0);
        }

        // Add an 'ALL' IpGroup with id 0 and no ranges
        if (isall) {
            // The ALL group is added after the numbered groups and has no apps as well as no
            // ranges.
            IpGroup ipG = new IpGroup();
            ipG.setId(0);
            ipG.setName("ipG_ALL");
            ipG.setState(0);
            ipGstTest.add(ipG, 0);
        }

        // When ipgnums is zero or negative and isall is false, nothing is added and null is
        // returned.
        return ipGstTest.size() == 0 ? null : ipGstTest;
    }

}
