package MelvaTor.Games.Caissa;

import MelvaTor.Games.common.GamePlayerBeanInfo;

/** Description of the CaissaPlayer java bean.
  * See parent class for description.
  */
public class CaissaPlayerBeanInfo extends GamePlayerBeanInfo {
} // end public class CaissaPlayerBeanInfo
