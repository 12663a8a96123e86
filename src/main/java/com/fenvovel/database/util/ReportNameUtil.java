/*
 * Builds report file names from underscore-separated schema names by splitting each into product,
 * region, quarter and date with splitSchemaNameToParams. Single reports use the four parts
 * unchanged. Comparison, id-shift and regression names capitalize the product's first letter,
 * upper-case region and quarters, and add the reference schema's quarter and date after _vs_. The
 * .xlsx names share one suffix, while regression names end in _OLD or _NEW instead.
 */
package com.fenvovel.database.util;

public class ReportNameUtil {
    private static final String REPORT_FILE_NAME_SUFFIX = ".xlsx";

    public static String getSingleReportFileName(String workSchemaName) {
        String baseName = "Report_";
        String[] params = splitSchemaNameToParams(workSchemaName);
        // For denali_search_eu_17q2_20170731_epl (six groups) this gives
        // Report_denali_eu_17q2_20170731.xlsx, with no case changes.
        String name = baseName + params[0] + "_" + params[1] + "_" + params[2] + "_" + params[3] + REPORT_FILE_NAME_SUFFIX;
        return name;
    }


    public static String getIdShiftReportFileName(String workSchemaName, String refSchemaName) {
        String[] workParams = splitSchemaNameToParams(workSchemaName);
        String[] refParams = splitSchemaNameToParams(refSchemaName);

        // Only the first letter is upper-cased; an empty product group makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        String product = workParams[0].substring(0, 1).toUpperCase() + workParams[0].substring(1);
        String region = workParams[1].toUpperCase();
        String workQuarter = workParams[2].toUpperCase();
        String workDate = workParams[3];
        String refQuarter = refParams[2].toUpperCase();
        String refDate = refParams[3];

        String baseName = "IdShift_";
        // Only quarter and date come from the reference schema; its product and region are not
        // used.
        return baseName + product + "_" + region + "_" + workQuarter + "_" + workDate + "_vs_" + refQuarter + "_" + refDate + REPORT_FILE_NAME_SUFFIX;
    }

    public static String getComparisionReportFileName(String workSchemaName, String refSchemaName) {
        String[] workParams = splitSchemaNameToParams(workSchemaName);
        String[] refParams = splitSchemaNameToParams(refSchemaName);

        String product = workParams[0].substring(0, 1).toUpperCase() + workParams[0].substring(1);
        String region = workParams[1].toUpperCase();
        String workQuarter = workParams[2].toUpperCase();
        String workDate = workParams[3];
        String refQuarter = refParams[2].toUpperCase();
        String refDate = refParams[3];

        String baseName = "TestReport_";
        // With work denali_search_eu_17q2_20170731_epl and ref denali_search_eu_16q4_20170432_epl
        // this yields TestReport_Denali_EU_17Q2_20170731_vs_16Q4_20170432.xlsx.
        String name = baseName + product + "_" + region + "_" + workQuarter + "_" + workDate + "_vs_" + refQuarter + "_" + refDate + REPORT_FILE_NAME_SUFFIX;
        return name;
    }


    // Returns product, region, quarter and date; with six groups the second group is skipped.
    public static String[] splitSchemaNameToParams(String schemaName) {
        // split drops trailing empty strings, so a name ending in underscores counts fewer groups;
        // any count other than five or six throws.
        String[] groups = schemaName.split("_");
        String[] ret = new String[4];
        // The last group is never copied: groups[5] here, groups[4] in the five-group case.
        if (groups.length == 6) {
            ret[0] = groups[0];
            ret[1] = groups[2];
            ret[2] = groups[3];
            ret[3] = groups[4];
        } else if (groups.length == 5) {
            ret[0] = groups[0];
            ret[1] = groups[1];
            ret[2] = groups[2];
            ret[3] = groups[3];
        } else {
            throw new IllegalArgumentException("Schema name is not valid: " + schemaName);
        }
        return ret;
    }

    public static String getSchemaQuarterTag(String schemaName) {
        String[] params = splitSchemaNameToParams(schemaName);
        // The quarter comes back upper-cased, so 17q2 becomes 17Q2.
        return params[2].toUpperCase();
    }

    public static String getRegion(String schemaName) {
        String[] params = splitSchemaNameToParams(schemaName);
        return params[1].toUpperCase();
    }


    public static String getExternalContentRegressionReportName(String workSchemaName, String refSchemaName) {

        String[] workParams = splitSchemaNameToParams(workSchemaName);
        String[] refParams = splitSchemaNameToParams(refSchemaName);

        String product = workParams[0].substring(0, 1).toUpperCase() + workParams[0].substring(1);
        String region = workParams[1].toUpperCase();
        String workQuarter = workParams[2].toUpperCase();
        String workDate = workParams[3];
        String refQuarter = refParams[2].toUpperCase();
        String refDate = refParams[3];

        String baseName = "Regression_report_";
        // No .xlsx suffix is added here; this name differs from the pipeline variant only by
        // ending in _OLD rather than _NEW.
        String name = baseName + product + "_" + region + "_" + workQuarter + "_" + workDate + "_vs_" + refQuarter + "_" + refDate+"_OLD";
        return name;
    }

    public static String getPipelineContentRegressionReportName(String workSchemaName, String refSchemaName) {

        String[] workParams = splitSchemaNameToParams(workSchemaName);
        String[] refParams = splitSchemaNameToParams(refSchemaName);

        String product = workParams[0].substring(0, 1).toUpperCase() + workParams[0].substring(1);
        String region = workParams[1].toUpperCase();
        String workQuarter = workParams[2].toUpperCase();
        String workDate = workParams[3];
        String refQuarter = refParams[2].toUpperCase();
        String refDate = refParams[3];

        String baseName = "Regression_report_";
        String name = baseName + product + "_" + region + "_" + workQuarter + "_" + workDate + "_vs_" + refQuarter + "_" + refDate+"_NEW";
        return name;
    }

    /**
     * Prints the single and comparison names for two sample six-group schema names.
     */
    public static void main(String[] args) {
        String out = "denali_search_eu_17q2_20170731_epl";
        String ref = "denali_search_eu_16q4_20170432_epl";
        System.out.println(getSingleReportFileName(out));
        System.out.println(getComparisionReportFileName(out, ref));
    }

}
