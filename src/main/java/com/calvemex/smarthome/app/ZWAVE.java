/*
 * Shared integer codes that the app compares against device and gateway values: switch states, air
 * conditioner modes and fan speeds, background music commands and sources, sensor type codes,
 * curtain positions and result codes. Many values repeat across groups (ON and STOP are both 0x01,
 * SMOKER_STATE and BG_MUSIC_ALL are both 0x0B), so a code only has meaning next to the field or
 * command it is compared with.
 */
package com.calvemex.smarthome.app;

public class ZWAVE {
    public static final int OFF                             = 0x00;
    public static final int ON                              = 0x01;
    /**
     * STOP and START reuse the numbers of ON and OFF, so checking a value against both pairs
     * cannot tell them apart.
     */
    public static final int STOP                            = 0x01;
    public static final int START                           = 0x00;
    public static final int FAILED                          = 0x03;
    public static final int MOVE_HAVE                       = 0x01; /**有没有人移动**/
    public static final int MOVE_DONT_HAVE                  = 0x00;
    public static final int POWER_CLOSE                     = 0x00;



    public static final int AIR_SHUTDOWN                    = 0x00;
    public static final int AIR_HEAT                        = 0x01;
    public static final int AIR_REFRIGERATION               = 0x02;
    public static final int AIR_AUTO                        = 0x03;
    public static final int AIR_FAN                         = 0x04;
    /**
     * Fan speeds 0x00 to 0x02 overlap the mode codes above, so they must be read from the wind
     * speed field, not the mode field.
     */
    public static final int AIR_FAN_LOW                     = 0x00;
    public static final int AIR_FAN_MEDIUM                  = 0x01;
    public static final int AIR_FAN_HIGH                    = 0x02;
    public static final int AIR_CONDITION_CONTROL           = 0xAA;
    public static final int AIR_GET_CURRENT_MODE            = 0x08;
    public static final int AIR_GET_CURRENT_WIND_SPEED      = 0x09;


    public static final int BG_MUSIC_SHUTDOWN               = 0x00;
    public static final int BG_MUSIC_PLAY                   = 0x01;
    public static final int BG_MUSIC_PAUSE                  = 0x02;
    public static final int BG_MUSIC_STOP                   = 0x03;
    public static final int BG_MUSIC_SOUND_DECREASE         = 0x04;
    public static final int BG_MUSIC_SOUND_INCREASE         = 0x05;
    public static final int BG_MUSIC_PREVIOUS               = 0x06;
    public static final int BG_MUSIC_NEXT                   = 0x07;
    public static final int BG_MUSIC_SOUND_OFF_CLOSE        = 0x08;
    public static final int BG_MUSIC_SOUND_OFF_OPEN         = 0x09;
    public static final int BG_MUSIC_ALL                    = 0x0B;
    public static final int BG_MUSIC_RAM                    = 0x0C;
    public static final int BG_MUSIC_SD_CARD                = 0x0D;
    public static final int BG_MUSIC_BOOT                   = 0xFF;
    public static final int MOTION_TYP                      = 0x04;
    public static final int SMOKER_STATE                    = 0x0B;
    /**
     * POSITION_TPY and SENSOR_DOOR_TYPE share 0x0A, so both names match the same incoming type
     * code.
     */
    public static final int POSITION_TPY                    = 0x0A;
    public static final int TEMPERATURE_TYP                 = 0x03;
    public static final int SENSOR_SMOKE_TYPE               = 0x02;
    public static final int LUX_TYP                         = 0x05;
    public static final int SENSOR_DOOR_TYPE                = 0x0A;
    /**
     * The two curtain bounds give a range of 0 to 100, and the pause value -1 sits outside it, so
     * it never matches a real position.
     */
    public static final int CURTAIN_FULL_OPEN               = 100;
    public static final int CURTAIN_FULL_CLOSE              = 0;
    public static final int CURTAIN_PAUSE                   = -1;
    /**
     * Every other code fits in one byte (0x00 to 0xFF); 0x1002 does not, so it cannot be confused
     * with a device value.
     */
    public static final int NETWORK_FAIL                    = 0x1002;
    public static final int PAUSE                           = -1;
    /**新鲜风系统**/
    public static final int DEVICE_FRESH_CLEAN              = 0x06;
    public static final int DEVICE_FRESH_AIR                = 0x07;
    public static final int SUCCESS                         = 0x02;
    /**
     * TIME_OUT has the same value as BG_MUSIC_BOOT.
     */
    public static final int TIME_OUT                        = 0XFF;
    public static final int BASIC_ONOFF_TYP                 = 0x08;
    public static final int POWER_TYP                       = 0x01;
    public static final int CONSUMPTION_TYP                 = 0x02;
    public static final int MULTIPLE_SWITCHES_TYP           = 0x09;

    public static final int SINGLE_FIRE_SWITCH              = 0x0C;

}
