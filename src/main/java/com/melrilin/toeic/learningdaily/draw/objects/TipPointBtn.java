/*
 * Shows the player's current tip point count as text centred on a button and shifted 6 units left.
 * updateTipPoint reads the count from AppSetting each time and replaces the old text, so it must
 * be called again whenever the count changes.
 */
package com.melrilin.toeic.learningdaily.draw.objects;

import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.draw.manager.ResourceManager;

import org.andengine.entity.text.Text;

public class TipPointBtn extends BaseBtn {
	protected Text tipPoint;

	public TipPointBtn(MainActivity act, int ID) {
		super(ID, 0, 0, act.getResourceManager().getTipPointTextureRegion(), act
				.getVertexBufferObjectManager());
		updateTipPoint(act.getResourceManager());
	}
	
	@Override
	public void dispose() {
		disposeChild();
		super.dispose();
	}
	
	public void updateTipPoint(ResourceManager res) {
		disposeChild();
		int point = AppSetting.getTipPoint(res.getGameActivity());
		// The count becomes its decimal string, so 12 is drawn as "12".
		tipPoint = res.createText(res.getTipPointFont(), point+"", 0, 0);
		tipPoint.setX(super.getWidth()/2 - tipPoint.getWidth()/2 - 6);
		tipPoint.setY(super.getHeight()/2 - tipPoint.getHeight()/2);
		super.attachChild(tipPoint);
	}
	
	private void disposeChild() {
		if(tipPoint != null) {
			super.detachChild(tipPoint);
			tipPoint.dispose();
			tipPoint = null;
		}
	}
}
