/*
 * Maps signs to Android resource ids. A gallery type from 1 to 5 picks one of five per-gallery
 * lookups, and a 1-based sign number within that gallery picks the drawable. getSignTextId builds
 * a string resource name from the same two values and resolves it at runtime. In the per-gallery
 * tables, the default branch returns that gallery's last drawable, so any int yields one of its
 * images. The table sizes (53, 55, 58, 18 and 9 signs) are the totals SignImageFragment shows in
 * its counter. getQuizDrawable stands apart: getSignDrawable does not dispatch to it, and it
 * returns 0 outside 1 to 15.
 */
package com.valtetor.qml;

public class SignResources {

	/**
	 * All members are static; an instance holds nothing.
	 */
	public SignResources() {
	}

	// Gallery types 1..5: Reg, Pre, Inf, Tra, Edu
	public static int getSignDrawable(int type, int index) {
		// Dispatches on type to the per-gallery lookup with the same 1-based index; for example,
		// type 4 with index 3 returns ic_t03. currSign stays 0 for any type outside 1 to 5, and 0
		// is never a generated resource id, so callers can test for it.
		int currSign = 0;

		switch (type) {
		case 1:
			currSign = getRegSignDrawable(index);
			break;
		case 2:
			currSign = getPreSignDrawable(index);
			break;
		case 3:
			currSign = getInfSignDrawable(index);
			break;
		case 4:
			currSign = getTraSignDrawable(index);
			break;
		case 5:
			currSign = getEduSignDrawable(index);
			break;
		// Covers 0, negatives and types above 5.
		default:
			break;
		}

		return currSign;
	}

	/**
	 * Resolves a sign's description string by name: the prefix for galleryType followed by the
	 * unpadded sign number, so type 2 with sign 7 gives "signPre_7". The lookup goes through
	 * SoodexApp's context and package name, so that context must already be available.
	 */
	public static int getSignTextId(int galleryType, int sign) {
		String signPrefix;
		// Case order does not affect the result; listing 5 before 4 here still maps 4 to
		// "signTra_" and 5 to "signEdu_".
		switch (galleryType) {
		case 1:
			signPrefix = "signReg_";
			break;
		case 2:
			signPrefix = "signPre_";
			break;
		case 3:
			signPrefix = "signInf_";
			break;
		case 5:
			signPrefix = "signEdu_";
			break;
		case 4:
			signPrefix = "signTra_";
			break;
		default:
			// Unknown types return 0 without touching resources, the same value getIdentifier
			// gives when no string with the built name exists.
			return 0;
		}

		// Names are resolved at runtime rather than through R.string constants, so a missing
		// string is not caught at build time and shows up only as a 0 result.
		return SoodexApp
				.getContext()
				.getResources()
				.getIdentifier(signPrefix + String.valueOf(sign), "string",
						SoodexApp.getContext().getPackageName());
	}

	/**
	 * Drawable lookup for gallery type 1. Cases 1 to 52 map in order to ic_r01 through ic_r52; the
	 * number in the file name is zero-padded to two digits, while index is not.
	 */
	public static int getRegSignDrawable(int index) {
		// The initial 0 is always overwritten, because the default branch also assigns.
		int signResId = 0;

		switch (index) {
		// index is 1-based; SignImageFragment passes its zero-based sign index plus one.
		case 1:
			signResId = R.drawable.ic_r01;
			break;
		case 2:
			signResId = R.drawable.ic_r02;
			break;
		case 3:
			signResId = R.drawable.ic_r03;
			break;
		case 4:
			signResId = R.drawable.ic_r04;
			break;
		case 5:
			signResId = R.drawable.ic_r05;
			break;
		case 6:
			signResId = R.drawable.ic_r06;
			break;
		case 7:
			signResId = R.drawable.ic_r07;
			break;
		case 8:
			signResId = R.drawable.ic_r08;
			break;
		case 9:
			signResId = R.drawable.ic_r09;
			break;
		case 10:
			signResId = R.drawable.ic_r10;
			break;
		case 11:
			signResId = R.drawable.ic_r11;
			break;
		case 12:
			signResId = R.drawable.ic_r12;
			break;
		case 13:
			signResId = R.drawable.ic_r13;
			break;
		case 14:
			signResId = R.drawable.ic_r14;
			break;
		case 15:
			signResId = R.drawable.ic_r15;
			break;
		case 16:
			signResId = R.drawable.ic_r16;
			break;
		case 17:
			signResId = R.drawable.ic_r17;
			break;
		case 18:
			signResId = R.drawable.ic_r18;
			break;
		case 19:
			signResId = R.drawable.ic_r19;
			break;
		case 20:
			signResId = R.drawable.ic_r20;
			break;
		case 21:
			signResId = R.drawable.ic_r21;
			break;
		case 22:
			signResId = R.drawable.ic_r22;
			break;
		case 23:
			signResId = R.drawable.ic_r23;
			break;
		case 24:
			signResId = R.drawable.ic_r24;
			break;
		case 25:
			signResId = R.drawable.ic_r25;
			break;
		case 26:
			signResId = R.drawable.ic_r26;
			break;
		case 27:
			signResId = R.drawable.ic_r27;
			break;
		case 28:
			signResId = R.drawable.ic_r28;
			break;
		case 29:
			signResId = R.drawable.ic_r29;
			break;
		case 30:
			signResId = R.drawable.ic_r30;
			break;
		case 31:
			signResId = R.drawable.ic_r31;
			break;
		case 32:
			signResId = R.drawable.ic_r32;
			break;
		case 33:
			signResId = R.drawable.ic_r33;
			break;
		case 34:
			signResId = R.drawable.ic_r34;
			break;
		case 35:
			signResId = R.drawable.ic_r35;
			break;
		case 36:
			signResId = R.drawable.ic_r36;
			break;
		case 37:
			signResId = R.drawable.ic_r37;
			break;
		case 38:
			signResId = R.drawable.ic_r38;
			break;
		case 39:
			signResId = R.drawable.ic_r39;
			break;
		case 40:
			signResId = R.drawable.ic_r40;
			break;
		case 41:
			signResId = R.drawable.ic_r41;
			break;
		case 42:
			signResId = R.drawable.ic_r42;
			break;
		case 43:
			signResId = R.drawable.ic_r43;
			break;
		case 44:
			signResId = R.drawable.ic_r44;
			break;
		case 45:
			signResId = R.drawable.ic_r45;
			break;
		case 46:
			signResId = R.drawable.ic_r46;
			break;
		case 47:
			signResId = R.drawable.ic_r47;
			break;
		case 48:
			signResId = R.drawable.ic_r48;
			break;
		case 49:
			signResId = R.drawable.ic_r49;
			break;
		case 50:
			signResId = R.drawable.ic_r50;
			break;
		case 51:
			signResId = R.drawable.ic_r51;
			break;
		case 52:
			signResId = R.drawable.ic_r52;
			break;
		// Any index outside 1 to 52 lands here, including 0, negatives and 53 or above; for
		// example, 53 and 100 both return ic_r53, which makes 53 drawables in all.
		default:
			signResId = R.drawable.ic_r53;
			break;
		}

		return signResId;
	}

	/**
	 * Drawable lookup for gallery type 2, on the same scheme: indexes 1 to 54 map to ic_p01
	 * through ic_p54.
	 */
	public static int getPreSignDrawable(int index) {
		int signResId = 0;

		switch (index) {
		case 1:
			signResId = R.drawable.ic_p01;
			break;
		case 2:
			signResId = R.drawable.ic_p02;
			break;
		case 3:
			signResId = R.drawable.ic_p03;
			break;
		case 4:
			signResId = R.drawable.ic_p04;
			break;
		case 5:
			signResId = R.drawable.ic_p05;
			break;
		case 6:
			signResId = R.drawable.ic_p06;
			break;
		case 7:
			signResId = R.drawable.ic_p07;
			break;
		case 8:
			signResId = R.drawable.ic_p08;
			break;
		case 9:
			signResId = R.drawable.ic_p09;
			break;
		case 10:
			signResId = R.drawable.ic_p10;
			break;
		case 11:
			signResId = R.drawable.ic_p11;
			break;
		case 12:
			signResId = R.drawable.ic_p12;
			break;
		case 13:
			signResId = R.drawable.ic_p13;
			break;
		case 14:
			signResId = R.drawable.ic_p14;
			break;
		case 15:
			signResId = R.drawable.ic_p15;
			break;
		case 16:
			signResId = R.drawable.ic_p16;
			break;
		case 17:
			signResId = R.drawable.ic_p17;
			break;
		case 18:
			signResId = R.drawable.ic_p18;
			break;
		case 19:
			signResId = R.drawable.ic_p19;
			break;
		case 20:
			signResId = R.drawable.ic_p20;
			break;
		case 21:
			signResId = R.drawable.ic_p21;
			break;
		case 22:
			signResId = R.drawable.ic_p22;
			break;
		case 23:
			signResId = R.drawable.ic_p23;
			break;
		case 24:
			signResId = R.drawable.ic_p24;
			break;
		case 25:
			signResId = R.drawable.ic_p25;
			break;
		case 26:
			signResId = R.drawable.ic_p26;
			break;
		case 27:
			signResId = R.drawable.ic_p27;
			break;
		case 28:
			signResId = R.drawable.ic_p28;
			break;
		case 29:
			signResId = R.drawable.ic_p29;
			break;
		case 30:
			signResId = R.drawable.ic_p30;
			break;
		case 31:
			signResId = R.drawable.ic_p31;
			break;
		case 32:
			signResId = R.drawable.ic_p32;
			break;
		case 33:
			signResId = R.drawable.ic_p33;
			break;
		case 34:
			signResId = R.drawable.ic_p34;
			break;
		case 35:
			signResId = R.drawable.ic_p35;
			break;
		case 36:
			signResId = R.drawable.ic_p36;
			break;
		case 37:
			signResId = R.drawable.ic_p37;
			break;
		case 38:
			signResId = R.drawable.ic_p38;
			break;
		case 39:
			signResId = R.drawable.ic_p39;
			break;
		case 40:
			signResId = R.drawable.ic_p40;
			break;
		case 41:
			signResId = R.drawable.ic_p41;
			break;
		case 42:
			signResId = R.drawable.ic_p42;
			break;
		case 43:
			signResId = R.drawable.ic_p43;
			break;
		case 44:
			signResId = R.drawable.ic_p44;
			break;
		case 45:
			signResId = R.drawable.ic_p45;
			break;
		case 46:
			signResId = R.drawable.ic_p46;
			break;
		case 47:
			signResId = R.drawable.ic_p47;
			break;
		case 48:
			signResId = R.drawable.ic_p48;
			break;
		case 49:
			signResId = R.drawable.ic_p49;
			break;
		case 50:
			signResId = R.drawable.ic_p50;
			break;
		case 51:
			signResId = R.drawable.ic_p51;
			break;
		case 52:
			signResId = R.drawable.ic_p52;
			break;
		case 53:
			signResId = R.drawable.ic_p53;
			break;
		case 54:
			signResId = R.drawable.ic_p54;
			break;
		// Every other index, including 55, 0 and negatives, gives ic_p55, the 55th sign.
		default:
			signResId = R.drawable.ic_p55;
			break;
		}

		return signResId;
	}

	/**
	 * Drawable lookup for gallery type 3: indexes 1 to 57 map to ic_i01 through ic_i57.
	 */
	public static int getInfSignDrawable(int index) {
		int signResId = 0;

		switch (index) {
		case 1:
			signResId = R.drawable.ic_i01;
			break;
		case 2:
			signResId = R.drawable.ic_i02;
			break;
		case 3:
			signResId = R.drawable.ic_i03;
			break;
		case 4:
			signResId = R.drawable.ic_i04;
			break;
		case 5:
			signResId = R.drawable.ic_i05;
			break;
		case 6:
			signResId = R.drawable.ic_i06;
			break;
		case 7:
			signResId = R.drawable.ic_i07;
			break;
		case 8:
			signResId = R.drawable.ic_i08;
			break;
		case 9:
			signResId = R.drawable.ic_i09;
			break;
		case 10:
			signResId = R.drawable.ic_i10;
			break;
		case 11:
			signResId = R.drawable.ic_i11;
			break;
		case 12:
			signResId = R.drawable.ic_i12;
			break;
		case 13:
			signResId = R.drawable.ic_i13;
			break;
		case 14:
			signResId = R.drawable.ic_i14;
			break;
		case 15:
			signResId = R.drawable.ic_i15;
			break;
		case 16:
			signResId = R.drawable.ic_i16;
			break;
		case 17:
			signResId = R.drawable.ic_i17;
			break;
		case 18:
			signResId = R.drawable.ic_i18;
			break;
		case 19:
			signResId = R.drawable.ic_i19;
			break;
		case 20:
			signResId = R.drawable.ic_i20;
			break;
		case 21:
			signResId = R.drawable.ic_i21;
			break;
		case 22:
			signResId = R.drawable.ic_i22;
			break;
		case 23:
			signResId = R.drawable.ic_i23;
			break;
		case 24:
			signResId = R.drawable.ic_i24;
			break;
		case 25:
			signResId = R.drawable.ic_i25;
			break;
		case 26:
			signResId = R.drawable.ic_i26;
			break;
		case 27:
			signResId = R.drawable.ic_i27;
			break;
		case 28:
			signResId = R.drawable.ic_i28;
			break;
		case 29:
			signResId = R.drawable.ic_i29;
			break;
		case 30:
			signResId = R.drawable.ic_i30;
			break;
		case 31:
			signResId = R.drawable.ic_i31;
			break;
		case 32:
			signResId = R.drawable.ic_i32;
			break;
		case 33:
			signResId = R.drawable.ic_i33;
			break;
		case 34:
			signResId = R.drawable.ic_i34;
			break;
		case 35:
			signResId = R.drawable.ic_i35;
			break;
		case 36:
			signResId = R.drawable.ic_i36;
			break;
		case 37:
			signResId = R.drawable.ic_i37;
			break;
		case 38:
			signResId = R.drawable.ic_i38;
			break;
		case 39:
			signResId = R.drawable.ic_i39;
			break;
		case 40:
			signResId = R.drawable.ic_i40;
			break;
		case 41:
			signResId = R.drawable.ic_i41;
			break;
		case 42:
			signResId = R.drawable.ic_i42;
			break;
		case 43:
			signResId = R.drawable.ic_i43;
			break;
		case 44:
			signResId = R.drawable.ic_i44;
			break;
		case 45:
			signResId = R.drawable.ic_i45;
			break;
		case 46:
			signResId = R.drawable.ic_i46;
			break;
		case 47:
			signResId = R.drawable.ic_i47;
			break;
		case 48:
			signResId = R.drawable.ic_i48;
			break;
		case 49:
			signResId = R.drawable.ic_i49;
			break;
		case 50:
			signResId = R.drawable.ic_i50;
			break;
		case 51:
			signResId = R.drawable.ic_i51;
			break;
		case 52:
			signResId = R.drawable.ic_i52;
			break;
		case 53:
			signResId = R.drawable.ic_i53;
			break;
		case 54:
			signResId = R.drawable.ic_i54;
			break;
		case 55:
			signResId = R.drawable.ic_i55;
			break;
		case 56:
			signResId = R.drawable.ic_i56;
			break;
		case 57:
			signResId = R.drawable.ic_i57;
			break;
		// Any other index returns ic_i58, giving 58 drawables, the total shown for this gallery.
		default:
			signResId = R.drawable.ic_i58;
			break;
		}

		return signResId;
	}

	/**
	 * Drawable lookup for gallery type 4: indexes 1 to 17 map to ic_t01 through ic_t17.
	 */
	public static int getTraSignDrawable(int index) {
		int signResId = 0;

		switch (index) {
		case 1:
			signResId = R.drawable.ic_t01;
			break;
		case 2:
			signResId = R.drawable.ic_t02;
			break;
		case 3:
			signResId = R.drawable.ic_t03;
			break;
		case 4:
			signResId = R.drawable.ic_t04;
			break;
		case 5:
			signResId = R.drawable.ic_t05;
			break;
		case 6:
			signResId = R.drawable.ic_t06;
			break;
		case 7:
			signResId = R.drawable.ic_t07;
			break;
		case 8:
			signResId = R.drawable.ic_t08;
			break;
		case 9:
			signResId = R.drawable.ic_t09;
			break;
		case 10:
			signResId = R.drawable.ic_t10;
			break;
		case 11:
			signResId = R.drawable.ic_t11;
			break;
		case 12:
			signResId = R.drawable.ic_t12;
			break;
		case 13:
			signResId = R.drawable.ic_t13;
			break;
		case 14:
			signResId = R.drawable.ic_t14;
			break;
		case 15:
			signResId = R.drawable.ic_t15;
			break;
		case 16:
			signResId = R.drawable.ic_t16;
			break;
		case 17:
			signResId = R.drawable.ic_t17;
			break;
		// Any other index, for example 18 or 0, returns ic_t18.
		default:
			signResId = R.drawable.ic_t18;
			break;
		}

		return signResId;
	}

	/**
	 * Drawable lookup for gallery type 5: indexes 1 to 8 map to ic_e01 through ic_e08.
	 * getSignTextId has a prefix for this gallery, but SignImageFragment shows no text for it.
	 */
	public static int getEduSignDrawable(int index) {
		int signResId = 0;

		switch (index) {
		case 1:
			signResId = R.drawable.ic_e01;
			break;
		case 2:
			signResId = R.drawable.ic_e02;
			break;
		case 3:
			signResId = R.drawable.ic_e03;
			break;
		case 4:
			signResId = R.drawable.ic_e04;
			break;
		case 5:
			signResId = R.drawable.ic_e05;
			break;
		case 6:
			signResId = R.drawable.ic_e06;
			break;
		case 7:
			signResId = R.drawable.ic_e07;
			break;
		case 8:
			signResId = R.drawable.ic_e08;
			break;
		// Any other index returns ic_e09, the ninth drawable.
		default:
			signResId = R.drawable.ic_e09;
			break;
		}

		return signResId;
	}

	/**
	 * Quiz images ic_q01 through ic_q15 for indexes 1 to 15; unlike the gallery lookups, this one
	 * has no fallback drawable.
	 */
	public static int getQuizDrawable(int index) {
		// Stays 0 for any index outside 1 to 15, because the default branch assigns nothing; for
		// example, 16 or 0 return 0.
		int signResId = 0;

		switch (index) {
		case 1:
			signResId = R.drawable.ic_q01;
			break;
		case 2:
			signResId = R.drawable.ic_q02;
			break;
		case 3:
			signResId = R.drawable.ic_q03;
			break;
		case 4:
			signResId = R.drawable.ic_q04;
			break;
		case 5:
			signResId = R.drawable.ic_q05;
			break;
		case 6:
			signResId = R.drawable.ic_q06;
			break;
		case 7:
			signResId = R.drawable.ic_q07;
			break;
		case 8:
			signResId = R.drawable.ic_q08;
			break;
		case 9:
			signResId = R.drawable.ic_q09;
			break;
		case 10:
			signResId = R.drawable.ic_q10;
			break;
		case 11:
			signResId = R.drawable.ic_q11;
			break;
		case 12:
			signResId = R.drawable.ic_q12;
			break;
		case 13:
			signResId = R.drawable.ic_q13;
			break;
		case 14:
			signResId = R.drawable.ic_q14;
			break;
		case 15:
			signResId = R.drawable.ic_q15;
			break;
		default:
			break;
		}

		return signResId;
	}
}
