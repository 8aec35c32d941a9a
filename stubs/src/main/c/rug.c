/*
 * Stand-in for the native RUG grouper library "RUG" (outside code that can't be had), loaded by
 * com.eldano.grouper.code.CallRugDll through JNA. It does no real grouping; it fills every output
 * from the input record by this rule:
 *   s    = the sum of the record's bytes up to the first NUL, CR or LF, leaving out the columns where
 *          the grouper's own results of an earlier run stand (MDS 3.0: Z0100A to Z0250B; MDS 2.0 nursing
 *          home: T3MDCR and T3STATE; swing bed: 43a, 43b and 44), so the same answers give the same groups;
 *   n    = the number of CMI values handed in (cmi[1] on, up to the first 0);
 *   the hierarchical group is number 1 + s mod n, named "R" and two letters counting from "AA"
 *   (group 1 "RAA", group 2 "RAB", ...), with CMI cmi[group]; the index-maximizing group is the one of
 *   groups 1 to the hierarchical group with the highest CMI; the non-therapy groups (RUG-IV) are found
 *   the same way from s / 2; the ADL sum is s mod 17, the CPS code s mod 7, the AI code s mod 100
 *   (two digits), which follows the group name in 5-character fields; the RUG-IV yes/no flags are the
 *   bits of s, its counts and minutes small remainders of s; the PDPM HIPPS code is four letters
 *   'A' + (s / 16^k) mod 16, k = 0..3, and the digit 1 + s mod 9. Versions read "STUB01", cut to their
 *   field. Text fields are blank-padded, their last byte NUL. An empty record, or no CMI values for a
 *   RUG call, gives error 1 (returned and in the error output) and blank groups.
 */
#include <string.h>

/* the grouper's results in the records, first and last column (from 1) */
#define MDS3_RESULTS 537, 597
#define MDS2_NH_RESULTS 263, 278
#define MDS2_SWB_RESULTS 287, 312

static long record_sum(const char *rec, int first, int last)
{
	long s = 0;
	int col;
	for (col = 1; *rec && *rec != '\r' && *rec != '\n'; rec++, col++)
		if (col < first || col > last)
			s += (unsigned char) *rec;
	return s;
}

static int cmi_count(const double *cmi, int max)
{
	int n = 0;
	while (n < max && cmi[n + 1] != 0.0)
		n++;
	return n;
}

/* fills a field of size bytes with text, blank-padded, the last byte NUL */
static void put(char *out, int size, const char *text)
{
	size_t len = strlen(text);
	memset(out, ' ', size - 1);
	memcpy(out, text, len < (size_t) (size - 1) ? len : (size_t) (size - 1));
	out[size - 1] = 0;
}

static void group_name(char *out, int size, int group, long s)
{
	char name[6] = { 'R', (char) ('A' + (group - 1) / 26 % 26), (char) ('A' + (group - 1) % 26),
			(char) ('0' + s / 10 % 10), (char) ('0' + s % 10), 0 };
	put(out, size, group > 0 ? name : "");
}

/* hierarchical and index-maximizing group numbers for sum s, 0 when there is none */
static void groups(long s, const double *cmi, int n, int *hier, int *max)
{
	int i;
	*hier = n > 0 ? 1 + (int) (s % n) : 0;
	*max = *hier;
	for (i = 1; i < *hier; i++)
		if (cmi[i] > cmi[*max])
			*max = i;
}

static int rug3(long s, const double *cmi, int maxCmi, char *sHier, char *sMax, int nameSize,
		int *nHier, int *nMax, double *cmiHier, double *cmiMax, int *adl, int *cps, char *rugVer,
		int rugVerSize, char *dllVer, int *err)
{
	int n = cmi_count(cmi, maxCmi);
	groups(s, cmi, s > 0 ? n : 0, nHier, nMax);
	group_name(sHier, nameSize, *nHier, s);
	group_name(sMax, nameSize, *nMax, s);
	*cmiHier = *nHier ? cmi[*nHier] : 0.0;
	*cmiMax = *nMax ? cmi[*nMax] : 0.0;
	*adl = (int) (s % 17);
	*cps = (int) (s % 7);
	put(rugVer, rugVerSize, "STUB01");
	put(dllVer, 5, "STUB01");
	*err = *nHier ? 0 : 1;
	return *err;
}

int CalcRugIII(char *rec, char *rehab, char *model, int quarterly, double *cmi, char *sRugHier,
		char *sRugMax, int *nRugHier, int *nRugMax, double *cmiHier, double *cmiMax, int *adlSum,
		int *cpsCode, char *rugVer, char *dllVer, int *err)
{
	return rug3(record_sum(rec, MDS3_RESULTS), cmi, 58, sRugHier, sRugMax, 6, nRugHier, nRugMax, cmiHier,
			cmiMax, adlSum, cpsCode, rugVer, 7, dllVer, err);
}

int CalcMDS2RugIII(char *rec, char *rehab, char *model, int quarterly, double *cmi, char *sRugHier,
		char *sRugMax, int *nRugHier, int *nRugMax, double *cmiHier, double *cmiMax, int *adlSum,
		int *cpsCode, char *rugVer, char *dllVer, int *err)
{
	return rug3(record_sum(rec, MDS2_NH_RESULTS), cmi, 158, sRugHier, sRugMax, 4, nRugHier, nRugMax, cmiHier,
			cmiMax, adlSum, cpsCode, rugVer, 3, dllVer, err);
}

int CalcMDS2RugIIISWB(char *rec, char *rehab, char *model, double *cmi, char *sRugHier, char *sRugMax,
		int *nRugHier, int *nRugMax, double *cmiHier, double *cmiMax, int *adlSum, int *cpsCode,
		char *rugVer, char *dllVer, int *err)
{
	return rug3(record_sum(rec, MDS2_SWB_RESULTS), cmi, 158, sRugHier, sRugMax, 4, nRugHier, nRugMax, cmiHier,
			cmiMax, adlSum, cpsCode, rugVer, 3, dllVer, err);
}

int CalcRugIV(char *rec, char *rehab, char *model, double *cmi, int *mcareShortStay, char *aiCode,
		int *adlTot, int *depression, int *rnursingCnt, int *extServLevel, int *spHighCond,
		int *spLowCond, int *cogImpair, int *behSympt, int *extServ, double *totRehabMin,
		int *totRehabDays, int *rehabType5Days, int *rehabType3Days, double *avgRehabMin,
		int *rehabUltra, int *rehabVery, int *rehabHigh, int *rehabMedium, int *rehabLow,
		int *specialHigh, int *specialLow, int *clinComplex, int *behCog, char *sRugHier,
		char *sRugMax, int *nRugHier, int *nRugMax, double *cmiHier, double *cmiMax,
		char *sRugHierNT, char *sRugMaxNT, int *nRugHierNT, int *nRugMaxNT, double *cmiHierNT,
		double *cmiMaxNT, char *rugsVersion, char *dllVersion, int *err)
{
	long s = record_sum(rec, MDS3_RESULTS);
	int n = s > 0 ? cmi_count(cmi, 72) : 0;
	int *flags[] = { mcareShortStay, depression, spHighCond, spLowCond, cogImpair, behSympt, extServ,
			rehabUltra, rehabVery, rehabHigh, rehabMedium, rehabLow, specialHigh, specialLow,
			clinComplex, behCog };
	char ai[3];
	int i;

	for (i = 0; i < 16; i++)
		*flags[i] = (int) (s >> i & 1);
	ai[0] = (char) ('0' + s / 10 % 10);
	ai[1] = (char) ('0' + s % 10);
	ai[2] = 0;
	put(aiCode, 3, s > 0 ? ai : "");
	*adlTot = (int) (s % 17);
	*rnursingCnt = (int) (s % 3);
	*extServLevel = (int) (s % 4);
	*totRehabMin = (double) (s % 1000);
	*totRehabDays = (int) (s % 8);
	*rehabType5Days = (int) (s % 3);
	*rehabType3Days = (int) (s % 4);
	*avgRehabMin = *totRehabDays ? *totRehabMin / *totRehabDays : 0.0;

	groups(s, cmi, n, nRugHier, nRugMax);
	group_name(sRugHier, 6, *nRugHier, s);
	group_name(sRugMax, 4, *nRugMax, s);
	*cmiHier = *nRugHier ? cmi[*nRugHier] : 0.0;
	*cmiMax = *nRugMax ? cmi[*nRugMax] : 0.0;
	groups(s / 2, cmi, n, nRugHierNT, nRugMaxNT);
	group_name(sRugHierNT, 6, *nRugHierNT, s);
	group_name(sRugMaxNT, 4, *nRugMaxNT, s);
	*cmiHierNT = *nRugHierNT ? cmi[*nRugHierNT] : 0.0;
	*cmiMaxNT = *nRugMaxNT ? cmi[*nRugMaxNT] : 0.0;
	put(rugsVersion, 7, "STUB01");
	put(dllVersion, 7, "STUB01");
	*err = *nRugHier ? 0 : 1;
	return *err;
}

int CalcMdsGrouper(char *rec, char *hipps, int *err, char *hippsVersion)
{
	long s = record_sum(rec, MDS3_RESULTS);
	char code[6];
	int k;

	for (k = 0; k < 4; k++)
		code[k] = (char) ('A' + (s >> (4 * k)) % 16);
	code[4] = (char) ('1' + s % 9);
	code[5] = 0;
	put(hipps, 6, s > 0 ? code : "");
	put(hippsVersion, 7, "STUB01");
	*err = s > 0 ? 0 : 1;
	return *err;
}
