/*
 * Holds the app's shared static state: string keys for stored settings, fixed limits, mutable
 * counters and flags, shared output and camera lists, and four tables that turn a numeric position
 * into display text. The tables are filled once, while the class initializes, by calling
 * getResourceValue for each entry, which reads the text through GalaxyApplication's context; that
 * context must already be usable the first time any non-constant member of Global is touched.
 * Constant String and int fields with literal values are inlined by the Java compiler into the
 * classes that read them, so reading only those does not initialize the class, while touching any
 * other field does. Everything else is a plain static field that any class can read or overwrite,
 * and no method here guards them.
 */
package com.honeywell.galaxy.activity;

import com.honeywell.galaxy.model.IRVCamera;
import com.honeywell.galaxy.model.Output;
import com.honeywell.galaxyapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static initializers run top to bottom, so the scalar fields and lists are set before the four
 * resource-backed arrays, and the arrays are built in source order: Flex outputs, Dimension
 * outputs, Dimension events, then Flex events. If any lookup throws during that run, the JVM
 * raises ExceptionInInitializerError, and every later use of the class in the same process fails
 * with NoClassDefFoundError.
 */
public class Global {

    /* MAX SITE SUPPORT */
    public static int MAX_SITE_COUNT = 20;
    /* PREFERENCE CONSTANT */
    public static final String PREFERENCE_FILE_KEY = "com.honeywell.galaxy.preference_file_key";
    /**
     * These keys share a package-style prefix, so they cannot clash with short keys such as
     * PhoneNumber in the same store; lookups match the exact string, so changing a spelling leaves
     * any value saved under the old key unread.
     */
    public static final String APP_OPEN_COUNT = "com.honeywell.galaxy.appcount";
    /**
     * ADD_SITE and SITE are different strings even though one extends the idea of the other, so
     * values written under one are never returned for the other.
     */
    public static final String ADD_SITE = "com.honeywell.galaxy.Adding";
    public static final String SITE = "com.honeywell.galaxy.Site";
    /**
     * The only key in this group without the package-style prefix, so it shares its name with any
     * other entry spelled PhoneNumber in the same store.
     */
    public static final String PhoneNumber = "PhoneNumber";
    /* SETTINGS KEYS */
    public static final String OLD_APP_LoginPrefs = "LoginPrefs";
    /**
     * These keys, with OLD_APP_LoginPrefs above, use short camel-case names instead of the
     * prefixed form; matching is case-sensitive, so userIndex and UserIndex would name two
     * different entries.
     */
    public static final String OLD_APP_UI = "userIndex";
    public static final String OLD_APP_ipAddrOrDomainName = "ipAddrOrDomainName";
    /**
     * Like the other keys here, a compile-time String constant, so the literal is copied into
     * every reading class and a new spelling only reaches them once they are recompiled.
     */
    public static final String OLD_APP_rememberCon = "rememberCon";
    /**
     * Compile-time constant: javac copies 50 into each class that reads it, so a new value takes
     * effect only after those classes are recompiled as well.
     */
    public static final int AppWarningCount = 50;

    /* FAULT COUNT */
    public static int FAULT = 0;
    /* FAULT FOR MODULE */
    public static int NOOFFAULTS = 0;
    /**
     * NOOFALARAM, like FAULT and NOOFFAULTS above, starts at 0 and is not final, so it holds
     * whatever the last writer stored until the process ends; nothing in this class resets or
     * bounds it, and it is an int, so it cannot hold a fraction and wraps past Integer.MAX_VALUE.
     */
    public static int NOOFALARAM = 0;
    /**
     * Pattern letters as java.text.SimpleDateFormat reads them: two-digit day, abbreviated month
     * name in the formatter's locale, four-digit year, then three spaces before 24-hour hours and
     * minutes. The field is not final, so a reassignment changes every formatter built from it
     * afterwards, but not ones already built.
     */
    public static String DATE_TIME_FORMAT = "dd MMM yyyy   HH:mm";
    /**
     * Starts false in each new process; this class never changes it, so its value depends entirely
     * on the code that writes it.
     */
    public static boolean LOCAL_CHANGED = false;

    /* CONSTANT CODES */
    public static final int failedLoginAttempts = 5;
    /**
     * Like failedLoginAttempts above, a final int of 5 that readers inline; the two share a value
     * but are separate constants, so changing one leaves the other at 5.
     */
    public static final int loginBlockTime = 5;
    /**
     * Final, so it stays 4 for the life of the program and readers receive the inlined literal.
     */
    public static final int SDMENULEVEL = 4;
    /**
     * Starts false and is mutable; the list on the next line is a separate field that this class
     * never links to the flag, so code that changes one must keep the other consistent itself.
     */
    public static boolean GROUP_CHOICE_DISABLED = false;
    /**
     * Holds boxed Integer values, so list.remove(3) removes the element at index 3 while
     * list.remove(Integer.valueOf(3)) removes the value 3; ArrayList also accepts duplicates, so
     * the same number can be added twice.
     */
    public static List<Integer> ASSIGNED_GROUPS_ON_GROUP_DISABLED = new ArrayList<>();
    /**
     * Both flags start false in each new process because static fields are set afresh when the
     * class loads; this class does not persist them anywhere.
     */
    public static boolean isAfterLogin = false;
    /**
     * Set false only by this initializer; once code sets it true it stays true until something
     * writes false again or the process ends.
     */
    public static boolean isCameraConfigSet = false;
    /**
     * Starts empty. The field is not final, so code may replace the list object; anyone still
     * holding the previous reference keeps seeing the old contents, so reading Global.OUTPUT_LIST
     * at the point of use avoids working on a stale list.
     */
    public static List<Output> OUTPUT_LIST = new ArrayList<>();
    /**
     * Same rules as OUTPUT_LIST: starts empty, can be replaced wholesale, and ArrayList keeps
     * IRVCamera entries in insertion order with no duplicate or null check.
     */
    public static List<IRVCamera> CAMERA_LIST = new ArrayList<>();
    /**
     * A separate string from PREFERENCE_FILE_KEY and OLD_APP_LoginPrefs, so if each names a store,
     * the three never share entries.
     */
    public static final String SETTINGSPREFS = "SettingPrefs";
    /**
     * Final and initialized to 0, so it is 0 everywhere it is read and cannot record a user's
     * choice at run time.
     */
    public static final int selectedGroup = 0;

    /* STRING ARRAYS */
    public static String[] OutputTypeArrayFlex = {
            getResourceValue(R.string.outputType_0),getResourceValue(R.string.outputType_1),getResourceValue(R.string.outputType_2),getResourceValue(R.string.outputType_3),getResourceValue(R.string.outputType_4),
            getResourceValue(R.string.outputType_5),getResourceValue(R.string.outputType_6),getResourceValue(R.string.outputType_7),getResourceValue(R.string.outputType_8),getResourceValue(R.string.outputType_9),
            getResourceValue(R.string.outputType_10),getResourceValue(R.string.outputType_11),getResourceValue(R.string.outputType_12),getResourceValue(R.string.outputType_13),getResourceValue(R.string.outputType_14),
            getResourceValue(R.string.outputType_15),getResourceValue(R.string.outputType_16),getResourceValue(R.string.outputType_17),getResourceValue(R.string.outputType_18),getResourceValue(R.string.outputType_19),
            getResourceValue(R.string.outputType_20),getResourceValue(R.string.outputType_21),getResourceValue(R.string.outputType_22),getResourceValue(R.string.outputType_23),getResourceValue(R.string.outputType_24),
            getResourceValue(R.string.outputType_25),getResourceValue(R.string.outputType_26),getResourceValue(R.string.outputType_27),getResourceValue(R.string.outputType_28),getResourceValue(R.string.outputType_29),
            getResourceValue(R.string.outputType_30),getResourceValue(R.string.outputType_31),getResourceValue(R.string.outputType_32),getResourceValue(R.string.outputType_33),getResourceValue(R.string.outputType_34),
            getResourceValue(R.string.outputType_35),getResourceValue(R.string.outputType_36),getResourceValue(R.string.outputType_37),getResourceValue(R.string.outputType_38),getResourceValue(R.string.outputType_39),
            getResourceValue(R.string.outputType_40),getResourceValue(R.string.outputType_41),getResourceValue(R.string.outputType_42),getResourceValue(R.string.outputType_43),getResourceValue(R.string.outputType_44),
            getResourceValue(R.string.outputType_45),getResourceValue(R.string.outputType_46),getResourceValue(R.string.outputType_47),getResourceValue(R.string.outputType_48),getResourceValue(R.string.outputType_49),
            getResourceValue(R.string.outputType_50),getResourceValue(R.string.outputType_51),getResourceValue(R.string.outputType_52),getResourceValue(R.string.outputType_53),getResourceValue(R.string.outputType_54),
            getResourceValue(R.string.outputType_55),getResourceValue(R.string.outputType_56),getResourceValue(R.string.outputType_57),getResourceValue(R.string.outputType_58),getResourceValue(R.string.outputType_59),
            getResourceValue(R.string.outputType_60),getResourceValue(R.string.outputType_61),getResourceValue(R.string.outputType_62),getResourceValue(R.string.outputType_63),getResourceValue(R.string.outputType_64),
            getResourceValue(R.string.outputType_65),getResourceValue(R.string.outputType_66),getResourceValue(R.string.outputType_67),getResourceValue(R.string.outputType_68),getResourceValue(R.string.outputType_69),
            getResourceValue(R.string.outputType_70),getResourceValue(R.string.outputType_71),getResourceValue(R.string.outputType_72),getResourceValue(R.string.outputType_73),getResourceValue(R.string.outputType_74),
            getResourceValue(R.string.outputType_75),getResourceValue(R.string.outputType_76),getResourceValue(R.string.outputType_77),getResourceValue(R.string.outputType_78),getResourceValue(R.string.outputType_79),
            getResourceValue(R.string.outputType_80),getResourceValue(R.string.outputType_81),getResourceValue(R.string.outputType_82),getResourceValue(R.string.outputType_83),getResourceValue(R.string.outputType_84)};

    /**
     * Parallel to OutputTypeArrayFlex above, which has 85 entries (indices 0–84): both are read by
     * position, and here index i takes outputType_i except where a dimension-specific text
     * replaces it, for example at 5, 9, 23–25, 55–64 and 81–84. This table has 96 entries (0–95);
     * indices 85–95 exist only here, so index 90 works here but throws
     * ArrayIndexOutOfBoundsException on the Flex table. Positions 93 and 94 take the shared
     * outputType_83 and outputType_84 texts.
     */
    public static String[] OutputTypeArrayDimension = {
            getResourceValue(R.string.outputType_0),getResourceValue(R.string.outputType_1),getResourceValue(R.string.outputType_2),getResourceValue(R.string.outputType_3),getResourceValue(R.string.outputType_4),
            getResourceValue(R.string.outputType_dimension_5),getResourceValue(R.string.outputType_6),getResourceValue(R.string.outputType_7),getResourceValue(R.string.outputType_8),getResourceValue(R.string.outputType_dimension_9),
            getResourceValue(R.string.outputType_10),getResourceValue(R.string.outputType_11),getResourceValue(R.string.outputType_12),getResourceValue(R.string.outputType_13),getResourceValue(R.string.outputType_14),
            getResourceValue(R.string.outputType_15),getResourceValue(R.string.outputType_16),getResourceValue(R.string.outputType_17),getResourceValue(R.string.outputType_18),getResourceValue(R.string.outputType_19),
            getResourceValue(R.string.outputType_20),getResourceValue(R.string.outputType_21),getResourceValue(R.string.outputType_22),getResourceValue(R.string.outputType_dimension_23),getResourceValue(R.string.outputType_dimension_24),
            getResourceValue(R.string.outputType_dimension_25),getResourceValue(R.string.outputType_26),getResourceValue(R.string.outputType_27),getResourceValue(R.string.outputType_28),getResourceValue(R.string.outputType_29),
            getResourceValue(R.string.outputType_dimension_30),getResourceValue(R.string.outputType_31),getResourceValue(R.string.outputType_dimension_32),getResourceValue(R.string.outputType_33),getResourceValue(R.string.outputType_34),
            getResourceValue(R.string.outputType_dimension_35),getResourceValue(R.string.outputType_36),getResourceValue(R.string.outputType_dimension_37),getResourceValue(R.string.outputType_38),getResourceValue(R.string.outputType_39),
            getResourceValue(R.string.outputType_40),getResourceValue(R.string.outputType_41),getResourceValue(R.string.outputType_dimension_42),getResourceValue(R.string.outputType_43),getResourceValue(R.string.outputType_44),
            getResourceValue(R.string.outputType_45),getResourceValue(R.string.outputType_46),getResourceValue(R.string.outputType_47),getResourceValue(R.string.outputType_48),getResourceValue(R.string.outputType_dimension_49),
            getResourceValue(R.string.outputType_50),getResourceValue(R.string.outputType_51),getResourceValue(R.string.outputType_52),getResourceValue(R.string.outputType_53),getResourceValue(R.string.outputType_54),
            getResourceValue(R.string.outputType_dimension_55),getResourceValue(R.string.outputType_dimension_56),getResourceValue(R.string.outputType_dimension_57),getResourceValue(R.string.outputType_dimension_58),getResourceValue(R.string.outputType_dimension_59),
            getResourceValue(R.string.outputType_dimension_60),getResourceValue(R.string.outputType_dimension_61),getResourceValue(R.string.outputType_dimension_62),getResourceValue(R.string.outputType_dimension_63),getResourceValue(R.string.outputType_dimension_64),
            getResourceValue(R.string.outputType_65),getResourceValue(R.string.outputType_66),getResourceValue(R.string.outputType_67),getResourceValue(R.string.outputType_dimension_68),getResourceValue(R.string.outputType_dimension_69),
            getResourceValue(R.string.outputType_dimension_70),getResourceValue(R.string.outputType_dimension_71),getResourceValue(R.string.outputType_dimension_72),getResourceValue(R.string.outputType_dimension_73),getResourceValue(R.string.outputType_dimension_74),
            getResourceValue(R.string.outputType_75),getResourceValue(R.string.outputType_76),getResourceValue(R.string.outputType_77),getResourceValue(R.string.outputType_dimension_78),getResourceValue(R.string.outputType_dimension_79),
            getResourceValue(R.string.outputType_80),getResourceValue(R.string.outputType_dimension_81),getResourceValue(R.string.outputType_dimension_82),getResourceValue(R.string.outputType_dimension_83),getResourceValue(R.string.outputType_dimension_84),
            getResourceValue(R.string.outputType_dimension_85),getResourceValue(R.string.outputType_dimension_86),getResourceValue(R.string.outputType_dimension_87),getResourceValue(R.string.outputType_dimension_88),getResourceValue(R.string.outputType_dimension_89),
            getResourceValue(R.string.outputType_dimension_90),getResourceValue(R.string.outputType_dimension_91),getResourceValue(R.string.outputType_dimension_92),getResourceValue(R.string.outputType_83),getResourceValue(R.string.outputType_84),getResourceValue(R.string.outputType_dimension_95)};

    /**
     * Maps an event position to its text: 255 entries, indices 0–254. Positions 0–139 (event_null
     * through event_fail_set) match EventArrayFlex entry for entry; later positions still agree in
     * places, such as 168 (event_ill_code) and 205 (event_r_timeset), but differ at others, such
     * as 140–148 and 153. Source lines do not all hold five entries (the line ending
     * event_lock_timer holds four, the one ending event_pf_reset six), so count positions rather
     * than lines when inserting, or every later index shifts.
     */
    public static String[] EventArrayDimension ={
            getResourceValue(R.string.event_null),getResourceValue(R.string.event_final),getResourceValue(R.string.event_exit),getResourceValue(R.string.event_intruder),getResourceValue(R.string.event_24hours),
            getResourceValue(R.string.event_security),getResourceValue(R.string.event_dual),getResourceValue(R.string.event_entry),getResourceValue(R.string.event_terminator),getResourceValue(R.string.event_key_switch),
            getResourceValue(R.string.event_sec_final),getResourceValue(R.string.event_part_final),getResourceValue(R.string.event_part_entry),getResourceValue(R.string.event_pa),getResourceValue(R.string.event_pa_silent),
            getResourceValue(R.string.event_pa_delay),getResourceValue(R.string.event_pa_del_sl),getResourceValue(R.string.event_link),getResourceValue(R.string.event_spare),getResourceValue(R.string.event_fire),
            getResourceValue(R.string.event_tamper),getResourceValue(R.string.event_bell_tamp),getResourceValue(R.string.event_beam_pair),getResourceValue(R.string.event_batt_low),getResourceValue(R.string.event_line_fail),
            getResourceValue(R.string.event_power_fail),getResourceValue(R.string.event_log),getResourceValue(R.string.event_rm_access),getResourceValue(R.string.event_video),getResourceValue(R.string.event_vid_exist),
            getResourceValue(R.string.event_int_delay),getResourceValue(R.string.event_log_delay),getResourceValue(R.string.event_set_log),getResourceValue(R.string.event_custom_a),getResourceValue(R.string.event_custom_b),
            getResourceValue(R.string.event_keylink),getResourceValue(R.string.event_mask),getResourceValue(R.string.event_cu_batt),getResourceValue(R.string.event_cu_ac),getResourceValue(R.string.event_lid_tamp),
            getResourceValue(R.string.event_aux_tamp),getResourceValue(R.string.event_tamp_sc),getResourceValue(R.string.event_tamp_oc),getResourceValue(R.string.event_low_res),getResourceValue(R.string.event_high_res),
            getResourceValue(R.string.event_module_tamper),getResourceValue(R.string.event_missing),getResourceValue(R.string.event_delay_alm),getResourceValue(R.string.event_dl_sl_alm),getResourceValue(R.string.event_legal_cd),
            getResourceValue(R.string.event_susp_set),getResourceValue(R.string.event_begin_set),getResourceValue(R.string.event_inst_set),getResourceValue(R.string.event_unset),getResourceValue(R.string.event_ent_unset),
            getResourceValue(R.string.event_ent_setting),getResourceValue(R.string.event_delay),getResourceValue(R.string.event_set),getResourceValue(R.string.event_ent_unsetting),getResourceValue(R.string.event_timeout),
            getResourceValue(R.string.event_abort_set),getResourceValue(R.string.event_full_set),getResourceValue(R.string.event_part_set),getResourceValue(R.string.event_soak_test),getResourceValue(R.string.event_pa_reset),
            getResourceValue(R.string.event_tamp_reset),getResourceValue(R.string.event_sys_reset),getResourceValue(R.string.event_walk_test),getResourceValue(R.string.event_full_test),getResourceValue(R.string.event_print_oc),
            getResourceValue(R.string.event_print_ol),getResourceValue(R.string.event_omitted),getResourceValue(R.string.event_force_omt),getResourceValue(R.string.event_added),getResourceValue(R.string.event_ksw_unset),
            getResourceValue(R.string.event_ksw_set),getResourceValue(R.string.event_ksw_cancl),getResourceValue(R.string.event_wrong_cd),getResourceValue(R.string.event_cancel),getResourceValue(R.string.event_ksw_p_set),
            getResourceValue(R.string.event_engineer),getResourceValue(R.string.event_eng_tamp),getResourceValue(R.string.event_memory_ok),getResourceValue(R.string.event_mem_reset),getResourceValue(R.string.event_duress),
            getResourceValue(R.string.event_rearm),getResourceValue(R.string.event_removed),getResourceValue(R.string.event_test_op),getResourceValue(R.string.event_mod_td),getResourceValue(R.string.event_new_td),
            getResourceValue(R.string.event_mod_codes),getResourceValue(R.string.event_mod_summer),getResourceValue(R.string.event_mod_tmrs),getResourceValue(R.string.event_grp_omit),getResourceValue(R.string.event_omit_zone),
            getResourceValue(R.string.event_eng_param),getResourceValue(R.string.event_eng_zones),getResourceValue(R.string.event_eng_o_ps),getResourceValue(R.string.event_eng_links),getResourceValue(R.string.event_eng_soak),
            getResourceValue(R.string.event_eng_digi),getResourceValue(R.string.event_eng_print),getResourceValue(R.string.event_eng_kpad),getResourceValue(R.string.event_eng_quick),getResourceValue(R.string.event_eng_diag),
            getResourceValue(R.string.event_eng_group),getResourceValue(R.string.event_eng_assem),getResourceValue(R.string.event_eng_tmrs),getResourceValue(R.string.event_eng_check),getResourceValue(R.string.event_rem_log),
            getResourceValue(R.string.event_rem_reset),getResourceValue(R.string.event_rem_id),getResourceValue(R.string.event_rem_copy),getResourceValue(R.string.event_rem_ovrwr),getResourceValue(R.string.event_rem_msg),
            getResourceValue(R.string.event_module_power_fail),getResourceValue(R.string.event_module_batt_low),getResourceValue(R.string.event_module_line_fail),getResourceValue(R.string.event_int_alarm),getResourceValue(R.string.event_cu_fuse),
            getResourceValue(R.string.event_auto_test),getResourceValue(R.string.event_eng_test),getResourceValue(R.string.event_late_set),getResourceValue(R.string.event_unset_early),getResourceValue(R.string.event_extension),
            getResourceValue(R.string.event_prewarn),getResourceValue(R.string.event_timer_a),getResourceValue(R.string.event_timer_b),getResourceValue(R.string.event_comm_fail),getResourceValue(R.string.event_mod_rem),
            getResourceValue(R.string.event_rem_call),getResourceValue(R.string.event_copy_site),getResourceValue(R.string.event_ovwr_site),getResourceValue(R.string.event_pa_unset),getResourceValue(R.string.event_vibration),
            getResourceValue(R.string.event_atm1),getResourceValue(R.string.event_atm2),getResourceValue(R.string.event_atm3),getResourceValue(R.string.event_atm4),getResourceValue(R.string.event_fail_set),
            getResourceValue(R.string.event_timer1),getResourceValue(R.string.event_timer2),getResourceValue(R.string.event_timer3),getResourceValue(R.string.event_timer4),getResourceValue(R.string.event_timer5),
            getResourceValue(R.string.event_timer6),getResourceValue(R.string.event_seismic_test_pass),getResourceValue(R.string.event_seismic_test_fail),getResourceValue(R.string.event_stand_low),getResourceValue(R.string.event_omit_atm_2),
            getResourceValue(R.string.event_omit_atm_3),getResourceValue(R.string.event_omit_atm_4),getResourceValue(R.string.event_omit_vibs),getResourceValue(R.string.event_x25_remote_reset),getResourceValue(R.string.event_urgent),
            getResourceValue(R.string.event_bell_fail),getResourceValue(R.string.event_intr_low),getResourceValue(R.string.event_intr_high),getResourceValue(R.string.event_psu_fault),getResourceValue(R.string.event_timer7),
            getResourceValue(R.string.event_timer8),getResourceValue(R.string.event_seismic),getResourceValue(R.string.event_auto_timer),getResourceValue(R.string.event_lock_timer),
            getResourceValue(R.string.event_ksw_reset),getResourceValue(R.string.event_t_o_burgl),getResourceValue(R.string.event_door_frce),getResourceValue(R.string.event_alram_ext),getResourceValue(R.string.event_ill_code),
            getResourceValue(R.string.event_omit_atm_1),getResourceValue(R.string.event_recen_set),getResourceValue(R.string.event_confirm),getResourceValue(R.string.event_tamp_cv),getResourceValue(R.string.event_door_prop),
            getResourceValue(R.string.event_telecom_alarm),getResourceValue(R.string.event_rdr_tamp),getResourceValue(R.string.event_bat_fuse),getResourceValue(R.string.event_p_audible),getResourceValue(R.string.event_rf_batlow),
            getResourceValue(R.string.event_rf_jam),getResourceValue(R.string.event_rf_super),getResourceValue(R.string.event_invald_cd),getResourceValue(R.string.event_rf_mem),getResourceValue(R.string.event_fob_rejct),
            getResourceValue(R.string.event_jam_delay),getResourceValue(R.string.event_fob_low_b),getResourceValue(R.string.event_log_90),getResourceValue(R.string.event_masked),getResourceValue(R.string.event_diag_rec),
            getResourceValue(R.string.event_arc_test),getResourceValue(R.string.event_loc_write),getResourceValue(R.string.event_rem_wr_rd),getResourceValue(R.string.event_diag_check),getResourceValue(R.string.event_discharge),
            getResourceValue(R.string.event_etst_pass),getResourceValue(R.string.event_etst_fail),getResourceValue(R.string.event_wall_tamp),getResourceValue(R.string.event_fuse_aux1),getResourceValue(R.string.event_fuse_aux2),
            getResourceValue(R.string.event_fuse_bell),getResourceValue(R.string.event_override),getResourceValue(R.string.event_dr_masked),getResourceValue(R.string.event_lf_reset),getResourceValue(R.string.event_fault_rst),getResourceValue(R.string.event_pf_reset),
            getResourceValue(R.string.event_r_timeset),getResourceValue(R.string.event_cu_rio_sw),getResourceValue(R.string.event_clbk1_err),getResourceValue(R.string.event_rem_try),getResourceValue(R.string.event_rem_fin),
            getResourceValue(R.string.event_rem_abort),getResourceValue(R.string.event_rem_fail),getResourceValue(R.string.event_fuse_14_5),getResourceValue(R.string.event_low_volts),getResourceValue(R.string.event_alm_cause),
            getResourceValue(R.string.event_ac_batt),getResourceValue(R.string.event_fault),getResourceValue(R.string.event_bell_test),getResourceValue(R.string.event_log_access),getResourceValue(R.string.event_comm_try),
            getResourceValue(R.string.event_comm_test),getResourceValue(R.string.event_emergency_fire),getResourceValue(R.string.event_medical),getResourceValue(R.string.event_listen_in),getResourceValue(R.string.event_chnl_tamp),
            getResourceValue(R.string.event_dcm_tamp),getResourceValue(R.string.evemt_invalid_entries_limit),getResourceValue(R.string.event_door_tmp),getResourceValue(R.string.event_fnc_tmp),getResourceValue(R.string.event_fuse),
            getResourceValue(R.string.event_pa_user),getResourceValue(R.string.event_atm5),getResourceValue(R.string.event_atm6),getResourceValue(R.string.event_atm7),getResourceValue(R.string.event_atm8),
            getResourceValue(R.string.event_atm9),getResourceValue(R.string.event_atm10),getResourceValue(R.string.event_atm11),getResourceValue(R.string.event_atm12),getResourceValue(R.string.event_atm13),
            getResourceValue(R.string.event_atm14),getResourceValue(R.string.event_atm15),getResourceValue(R.string.event_atm16),getResourceValue(R.string.event_omit_atm_5),getResourceValue(R.string.event_omit_atm_6),
            getResourceValue(R.string.event_omit_atm_7),getResourceValue(R.string.event_omit_atm_8),getResourceValue(R.string.event_omit_atm_9),getResourceValue(R.string.event_omit_atm_10),getResourceValue(R.string.event_omit_atm_11),
            getResourceValue(R.string.event_omit_atm_12),getResourceValue(R.string.event_omit_atm_13),getResourceValue(R.string.event_omit_atm_14),getResourceValue(R.string.event_omit_atm_15),getResourceValue(R.string.event_omit_atm_16)};

    /**
     * 241 entries, indices 0–240, ending with event_night_set; index 241 or more throws
     * ArrayIndexOutOfBoundsException, although the same index is valid in EventArrayDimension.
     * Several positions reuse one resource: event_comms_test fills 142–144, event_omit_vibs fills
     * 152–153, and event_empty stands at 146–148, 159, 161 and 233–239. Different positions can
     * therefore show identical text, and searching this array for a string cannot recover a unique
     * index.
     */
    public static String[] EventArrayFlex ={
            getResourceValue(R.string.event_null),getResourceValue(R.string.event_final),getResourceValue(R.string.event_exit),getResourceValue(R.string.event_intruder),getResourceValue(R.string.event_24hours),
            getResourceValue(R.string.event_security),getResourceValue(R.string.event_dual),getResourceValue(R.string.event_entry),getResourceValue(R.string.event_terminator),getResourceValue(R.string.event_key_switch),
            getResourceValue(R.string.event_sec_final),getResourceValue(R.string.event_part_final),getResourceValue(R.string.event_part_entry),getResourceValue(R.string.event_pa),getResourceValue(R.string.event_pa_silent),
            getResourceValue(R.string.event_pa_delay),getResourceValue(R.string.event_pa_del_sl),getResourceValue(R.string.event_link),getResourceValue(R.string.event_spare),getResourceValue(R.string.event_fire),
            getResourceValue(R.string.event_tamper),getResourceValue(R.string.event_bell_tamp),getResourceValue(R.string.event_beam_pair),getResourceValue(R.string.event_batt_low),getResourceValue(R.string.event_line_fail),
            getResourceValue(R.string.event_power_fail),getResourceValue(R.string.event_log),getResourceValue(R.string.event_rm_access),getResourceValue(R.string.event_video),getResourceValue(R.string.event_vid_exist),
            getResourceValue(R.string.event_int_delay),getResourceValue(R.string.event_log_delay),getResourceValue(R.string.event_set_log),getResourceValue(R.string.event_custom_a),getResourceValue(R.string.event_custom_b),
            getResourceValue(R.string.event_keylink),getResourceValue(R.string.event_mask),getResourceValue(R.string.event_cu_batt),getResourceValue(R.string.event_cu_ac),getResourceValue(R.string.event_lid_tamp),
            getResourceValue(R.string.event_aux_tamp),getResourceValue(R.string.event_tamp_sc),getResourceValue(R.string.event_tamp_oc),getResourceValue(R.string.event_low_res),getResourceValue(R.string.event_high_res),
            getResourceValue(R.string.event_module_tamper),getResourceValue(R.string.event_missing),getResourceValue(R.string.event_delay_alm),getResourceValue(R.string.event_dl_sl_alm),getResourceValue(R.string.event_legal_cd),
            getResourceValue(R.string.event_susp_set),getResourceValue(R.string.event_begin_set),getResourceValue(R.string.event_inst_set),getResourceValue(R.string.event_unset),getResourceValue(R.string.event_ent_unset),
            getResourceValue(R.string.event_ent_setting),getResourceValue(R.string.event_delay),getResourceValue(R.string.event_set),getResourceValue(R.string.event_ent_unsetting),getResourceValue(R.string.event_timeout),
            getResourceValue(R.string.event_abort_set),getResourceValue(R.string.event_full_set),getResourceValue(R.string.event_part_set),getResourceValue(R.string.event_soak_test),getResourceValue(R.string.event_pa_reset),
            getResourceValue(R.string.event_tamp_reset),getResourceValue(R.string.event_sys_reset),getResourceValue(R.string.event_walk_test),getResourceValue(R.string.event_full_test),getResourceValue(R.string.event_print_oc),
            getResourceValue(R.string.event_print_ol),getResourceValue(R.string.event_omitted),getResourceValue(R.string.event_force_omt),getResourceValue(R.string.event_added),getResourceValue(R.string.event_ksw_unset),
            getResourceValue(R.string.event_ksw_set),getResourceValue(R.string.event_ksw_cancl),getResourceValue(R.string.event_wrong_cd),getResourceValue(R.string.event_cancel),getResourceValue(R.string.event_ksw_p_set),
            getResourceValue(R.string.event_engineer),getResourceValue(R.string.event_eng_tamp),getResourceValue(R.string.event_memory_ok),getResourceValue(R.string.event_mem_reset),getResourceValue(R.string.event_duress),
            getResourceValue(R.string.event_rearm),getResourceValue(R.string.event_removed),getResourceValue(R.string.event_test_op),getResourceValue(R.string.event_mod_td),getResourceValue(R.string.event_new_td),
            getResourceValue(R.string.event_mod_codes),getResourceValue(R.string.event_mod_summer),getResourceValue(R.string.event_mod_tmrs),getResourceValue(R.string.event_grp_omit),getResourceValue(R.string.event_omit_zone),
            getResourceValue(R.string.event_eng_param),getResourceValue(R.string.event_eng_zones),getResourceValue(R.string.event_eng_o_ps),getResourceValue(R.string.event_eng_links),getResourceValue(R.string.event_eng_soak),
            getResourceValue(R.string.event_eng_digi),getResourceValue(R.string.event_eng_print),getResourceValue(R.string.event_eng_kpad),getResourceValue(R.string.event_eng_quick),getResourceValue(R.string.event_eng_diag),
            getResourceValue(R.string.event_eng_group),getResourceValue(R.string.event_eng_assem),getResourceValue(R.string.event_eng_tmrs),getResourceValue(R.string.event_eng_check),getResourceValue(R.string.event_rem_log),
            getResourceValue(R.string.event_rem_reset),getResourceValue(R.string.event_rem_id),getResourceValue(R.string.event_rem_copy),getResourceValue(R.string.event_rem_ovrwr),getResourceValue(R.string.event_rem_msg),
            getResourceValue(R.string.event_module_power_fail),getResourceValue(R.string.event_module_batt_low),getResourceValue(R.string.event_module_line_fail),getResourceValue(R.string.event_int_alarm),getResourceValue(R.string.event_cu_fuse),
            getResourceValue(R.string.event_auto_test),getResourceValue(R.string.event_eng_test),getResourceValue(R.string.event_late_set),getResourceValue(R.string.event_unset_early),getResourceValue(R.string.event_extension),
            getResourceValue(R.string.event_prewarn),getResourceValue(R.string.event_timer_a),getResourceValue(R.string.event_timer_b),getResourceValue(R.string.event_comm_fail),getResourceValue(R.string.event_mod_rem),
            getResourceValue(R.string.event_rem_call),getResourceValue(R.string.event_copy_site),getResourceValue(R.string.event_ovwr_site),getResourceValue(R.string.event_pa_unset),getResourceValue(R.string.event_vibration),
            getResourceValue(R.string.event_atm1),getResourceValue(R.string.event_atm2),getResourceValue(R.string.event_atm3),getResourceValue(R.string.event_atm4),getResourceValue(R.string.event_fail_set),
            getResourceValue(R.string.event_cancel_hu),getResourceValue(R.string.event_pic_ready),getResourceValue(R.string.event_comms_test),getResourceValue(R.string.event_comms_test),getResourceValue(R.string.event_comms_test),
            getResourceValue(R.string.event_monitor),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_omit_atm_2),
            getResourceValue(R.string.event_omit_atm_3),getResourceValue(R.string.event_omit_atm_4),getResourceValue(R.string.event_omit_vibs),getResourceValue(R.string.event_omit_vibs),getResourceValue(R.string.event_urgent),
            getResourceValue(R.string.event_bell_fail),getResourceValue(R.string.event_intr_low),getResourceValue(R.string.event_intr_high),getResourceValue(R.string.event_psu_fault),getResourceValue(R.string.event_empty),
            getResourceValue(R.string.event_entry_2),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_auto_timer),getResourceValue(R.string.event_lock_timer),getResourceValue(R.string.event_ksw_reset),
            getResourceValue(R.string.event_t_o_burgl),getResourceValue(R.string.event_door_frce),getResourceValue(R.string.event_alram_ext),getResourceValue(R.string.event_ill_code),getResourceValue(R.string.event_omit_atm_1),
            getResourceValue(R.string.event_recen_set),getResourceValue(R.string.event_confirm),getResourceValue(R.string.event_tamp_cv),getResourceValue(R.string.event_door_prop),getResourceValue(R.string.event_telecom_alarm),
            getResourceValue(R.string.event_rdr_tamp),getResourceValue(R.string.event_bat_fuse),getResourceValue(R.string.event_p_audible),getResourceValue(R.string.event_rf_batlow),getResourceValue(R.string.event_rf_jam),
            getResourceValue(R.string.event_rf_super),getResourceValue(R.string.event_invald_cd),getResourceValue(R.string.event_rf_mem),getResourceValue(R.string.event_fob_rejct),getResourceValue(R.string.event_jam_delay),
            getResourceValue(R.string.event_fob_low_b),getResourceValue(R.string.event_log_90),getResourceValue(R.string.event_masked),getResourceValue(R.string.event_diag_rec),getResourceValue(R.string.event_arc_test),
            getResourceValue(R.string.event_loc_write),getResourceValue(R.string.event_rem_wr_rd),getResourceValue(R.string.event_diag_check),getResourceValue(R.string.event_discharge),getResourceValue(R.string.event_etst_pass),
            getResourceValue(R.string.event_etst_fail),getResourceValue(R.string.event_wall_tamp),getResourceValue(R.string.event_fuse_aux1),getResourceValue(R.string.event_fuse_aux2),getResourceValue(R.string.event_fuse_bell),
            getResourceValue(R.string.event_override),getResourceValue(R.string.event_dr_masked),getResourceValue(R.string.event_lf_reset),getResourceValue(R.string.event_fault_rst),getResourceValue(R.string.event_pf_reset),
            getResourceValue(R.string.event_r_timeset),getResourceValue(R.string.event_cu_rio_sw),getResourceValue(R.string.event_clbk1_err),getResourceValue(R.string.event_rem_try),getResourceValue(R.string.event_rem_fin),
            getResourceValue(R.string.event_rem_abort),getResourceValue(R.string.event_rem_fail),getResourceValue(R.string.event_fuse_14_5),getResourceValue(R.string.event_low_volts),getResourceValue(R.string.event_alm_cause),
            getResourceValue(R.string.event_ac_batt),getResourceValue(R.string.event_fault),getResourceValue(R.string.event_bell_test),getResourceValue(R.string.event_log_access),getResourceValue(R.string.event_comm_try),
            getResourceValue(R.string.event_comm_test),getResourceValue(R.string.event_emergency_fire),getResourceValue(R.string.event_medical),getResourceValue(R.string.event_listen_in),getResourceValue(R.string.event_chnl_tamp),
            getResourceValue(R.string.event_dcm_tamp),getResourceValue(R.string.evemt_invalid_entries_limit),getResourceValue(R.string.event_door_tmp),getResourceValue(R.string.event_fnc_tmp),getResourceValue(R.string.event_fuse),
            getResourceValue(R.string.event_pa_user),getResourceValue(R.string.event_fire_conf),getResourceValue(R.string.event_silence),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_empty),
            getResourceValue(R.string.event_empty),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_empty),getResourceValue(R.string.event_night_set)};


    /**
     * Turns a string resource id into text through the application-wide Context's Resources, so
     * the result follows whatever configuration, including language, is active at the moment of
     * the call. The arrays call it only while the class initializes, so they keep that first
     * language even if the device language changes later, unless code assigns new arrays to these
     * non-final fields. Being static, it can run inside the field initializers even though it is
     * declared after them.
     */
    static String getResourceValue(int resId)
    {
        // Resources.getString throws Resources.NotFoundException for an id it does not know; when
        // that happens inside a field initializer, it surfaces as ExceptionInInitializerError on
        // the first use of Global.
        return GalaxyApplication.getContext().getResources().getString(resId);
    }
}
