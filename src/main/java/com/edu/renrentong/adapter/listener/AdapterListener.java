/*
 * Per-message callbacks for a click and a long click on the subject, a click and a long click on
 * the picture, and the liulan and xiazai actions.
 */
package com.edu.renrentong.adapter.listener;

import com.edu.renrentong.entity.Message;

public interface AdapterListener {
	
	public void subjectClickEvn(Message message);
	
	public void subjectLongClickEvn(Message message);
	
	public void pictureClickEvn(Message message);
	
	public void pictureLongClickEvn(Message message);
	
	public void liulanClickEvn(Message message);
	
	public void xiazaiClickEvn(Message message);

}
