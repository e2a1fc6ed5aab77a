/*
 * Registers the device types this helper recognises by adding one WuDev subclass instance per
 * product family to the inherited wuDevs list. Each instance is built from main type codes and,
 * for each main code, a row of sub type codes. The constructor fills the list in a fixed order,
 * the common types first and WukongDev last, and no entry passes nicknames. A different sub type
 * under the same main code selects a different entry: IJ_THERMOTAT with 0x08 gives a controllable
 * ThermostDev, and with 0x0a one built with control off.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.Slave;

public class WuJiaTypeHelper extends DevTypeHelper {
	public WuJiaTypeHelper() {
		super();
		// The order of these two calls sets the order of wuDevs: every common type precedes the
		// WukongDev added by setSpecTypes.
		this.setCommSupportTypes();
		this.setSpecTypes();
	}


	/**
	 * Left empty; all registration happens in the constructor.
	 */
	@Override
	public void setConfig() {
	
	}

	
	/**
	 * Adds the single WukongDev. Its IJ_808 sub types overlap none of those given to WukongBSDev
	 * (0x02, 0x32) or WukongENHDev (0x07, 0x0b).
	 */
	public void setSpecTypes() {
		int[] pTypes = {Slave.IJ_808};
		int[][] sTypes = {{
				0x01,
				0x03,
				0x04,
				0x05,
				0x06,
				
				0x09,
				0x31,
				}};
				
		WuDev dev = null;
		dev = new WukongDev(pTypes, sTypes, null);
		wuDevs.add(dev);
	}
	
	/**
	 * Reuses the pTypes and sTypes locals for every entry. Each block assigns fresh arrays, so
	 * reassigning the locals never alters arrays already passed to an earlier constructor.
	 */
	private void setCommSupportTypes() {
		WuDev dev = null;
		
		// wukong
		int[] pTypes = {Slave.IJ_808};
		int [][] sTypes = {{
				0x02,
                0x32,
				}};
		dev = new WukongBSDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_808};
		sTypes =new int[][]{{
		       0x07,
		       0x0b,
		       }};
		dev = new WukongENHDev(pTypes, sTypes, null);
		wuDevs.add(dev);
	

		//智能遥控面板
		pTypes = new int[]{Slave.IJ_VIRTUAL_DEV};
		sTypes =new int[][]{{
		       0x01,  }};
		dev = new WuKongRcPanelDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//wuneng
		pTypes = new int[]{Slave.IJ_101,Slave.IJ_102};
		// With two main codes, sTypes holds one row per main code, here 0x01 for both IJ_101 and
		// IJ_102. The following blocks give other sub types of these same two codes to
		// WunengUsbDev, JnbInternationalDev and JnbDripDev.
		sTypes =new int[][]{{
		       0x01,
                },{0x01}};
		dev = new WunengDev(pTypes, sTypes, null);
		wuDevs.add(dev);

		//wuneng  USB
		pTypes = new int[]{Slave.IJ_101,Slave.IJ_102};
		sTypes =new int[][]{{
		       0x02,
                },{0x02}};
		dev = new WunengUsbDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		

        
        pTypes = new int[]{Slave.IJ_101,Slave.IJ_102};
        sTypes =new int[][]{{
               0x03,
               0x07,
                 0x08,
                0x09,
                },{
                0x03,
                0x07,
                0x08,
                0x09,
                }};
        dev = new JnbInternationalDev(pTypes, sTypes, null);
        wuDevs.add(dev);

		pTypes = new int[]{Slave.IJ_101,Slave.IJ_102};
		sTypes =new int[][]{{
				0x04,
				},{
				0x04,
				}};
		dev = new JnbDripDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		
		pTypes = new int[]{Slave.IJ_LEDE};
		// Built from main types only, through the two-argument constructor.
		dev = new LedeLightDev(pTypes, null);
		wuDevs.add(dev);

        // camera
        pTypes = new int[]{Slave.IJ_803};
        sTypes =new int[][]{{0x02,
                        }};
        dev = new CameraNoPTZDev(pTypes, sTypes, null);
        wuDevs.add(dev);

        pTypes = new int[]{Slave.IJ_803};
        // Sub type 0x02 of IJ_803 went to CameraNoPTZDev; this entry lists 0x00, 0x01, 0x03 and
        // 0xff.
        sTypes =new int[][]{{0x00,0x01,0x03,0xff}};
        dev = new CameraNewDev(pTypes, sTypes, null);
        wuDevs.add(dev);

        // door-bell camera and EZ camera of the home (ListDataHelper lists them as 71 and 72)
        pTypes = new int[]{Slave.ETYPE_EQUES};
        // Main and sub type are the same constant.
        sTypes =new int[][]{{Slave.ETYPE_EQUES}};
        dev = new EquesDev(pTypes, sTypes, null);
        wuDevs.add(dev);

        pTypes = new int[]{Slave.ETYPE_EZ};
        sTypes =new int[][]{{Slave.ETYPE_EZ}};
        dev = new EzDev(pTypes, sTypes, null);
        wuDevs.add(dev);


		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{
				0x01,
				0x02,
		}};
		dev = new RFGWDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//RF 网管 3.0
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{
				0x03,
		}};
		dev = new RFGWS3Dev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		// Sub types 0x50 through 0x5F form one unbroken run of sixteen codes, plus 0x22, 0x2a and
		// 0x4d.
		sTypes =new int[][]{{
				0x22,
				0x2a,
				0x4d,
				0x50,
				0x51,
				0x52,
				0x53,
				0x54,
				0x55,
				0x56,
				0x57,

				0x58,
				0x59,
				0x5A,
				0x5B,

				0x5C,
				0x5D,
				0x5E,
				0x5F,
		}};
		dev = new RFLightDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{
				0x24,
				0x27,
				0x2b,
		}};
		dev = new RFDoorMagnetDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		// The byte casts leave these values unchanged because each is below 0x80; for example,
		// (byte)0x4b is still 75.
		sTypes =new int[][]{{
				0x25,
				(byte)0x4b,
				(byte)0x4c,
				(byte)0x66,
		}};
		dev = new RFDHXSwitchDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	//人体感应
				0x28,	
		}};
		dev = new RFInductionDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	//温湿度传感器
				0x29,	
		}};
		dev = new RFTemperHumDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	//燃气探测器
				0x32,	
		}};
		dev = new RFGasDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	//水浸探测器
				0x33,	
		}};
		dev = new RFWaterSensorDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				0x40,
		}};
		dev = new RFHmRemoterDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//门磁遥控
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				0x34,
				0x48,				
		}};
		dev = new RFDWRmtUpgradeDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				0x62,
		}};				
		dev = new RFYSRmtDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//RF 网关集合
		pTypes = new int[]{Slave.IJ_VIRTUAL_DEV};
		// The same IJ_VIRTUAL_DEV main code is split by sub type: 0x01 for WuKongRcPanelDev, 0x02
		// here and 0x03 for RFLampRmtCtrlDev.
		sTypes =new int[][]{{	
				0x02,
		}};				
		dev = new RFGWGroupDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//台灯遥控器
		pTypes = new int[]{Slave.IJ_VIRTUAL_DEV};
		sTypes =new int[][]{{	
				0x03,
		}};				
		dev = new RFLampRmtCtrlDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//烟雾传感器
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				0x38,
		}};				
		dev = new RFSmokeSensorDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//Co传感器
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				0x36,
		}};				
		dev = new RFCoSensorDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//SOS
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				0x39,
		}};				
		dev = new RFSosSensorDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				(byte)0x31,				
		}};				
		dev = new HutlonDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		//窗帘智能操控板
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				(byte)0x42,				
		}};				
		dev = new RFCurtainDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_RFGW};
		sTypes =new int[][]{{	
				0x63,				
		}};				
		dev = new RFCpRemoterDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		
		pTypes = new int[]{Slave.IJ_THERMOTAT};
		sTypes =new int[][]{{	
				0x08,				
		}};				
		dev = new ThermostDev(pTypes, sTypes, null);
		wuDevs.add(dev);
		// thermostat without control support
		pTypes = new int[]{Slave.IJ_THERMOTAT};
		sTypes =new int[][]{{
				0x0a,
		}};
		// The fourth argument, false, builds the variant whose control is off, so its entries use
		// alternate resources and refuse the control pages.
		dev = new ThermostDev(pTypes, sTypes, null, false);
		wuDevs.add(dev);

		//智控窗帘电机
		pTypes = new int[]{Slave.IJ_ZH_CURTAIN,};
		sTypes =new int[][]{{
				0x01,
		}};
		dev = new ZhCurtainDev(pTypes, sTypes, null);
		wuDevs.add(dev);

		pTypes = new int[]{Slave.IJ_YINSU_WIFI_LIGHT,};
		sTypes =new int[][]{{
				0x02,
		}};
		dev = new YinsuLightDev(pTypes, sTypes, null);
		wuDevs.add(dev);
	}
}
