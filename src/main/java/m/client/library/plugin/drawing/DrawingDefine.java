package m.client.library.plugin.drawing;

/**
 * Constant keys shared by the drawing plug-in classes.
 */
public interface DrawingDefine {

	/**
	 * 스크린 캡쳐를 못하도록 할 것인가?
	 */
	public static final String KEY_FLAG_SECURE = "FLAG_SEURE";
	
}
