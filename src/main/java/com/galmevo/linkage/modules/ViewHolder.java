/*
 * Returns a row view holder for a list adapter based on ViewType. With no recycled view, it builds
 * a new holder of the class that matches the type from the inflater. With a recycled view, it
 * returns the holder stored in that view's tag, cast to the same class. The four timer types share
 * ViewHolderTimer. A type not listed here gives null.
 */
package com.galmevo.linkage.modules;

import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder
{
	/**
	 * When oldView is non-null, its tag must hold a holder of the class that matches type;
	 * anything else makes the cast throw ClassCastException. Callers must therefore recycle views
	 * only within the same type. A null oldView always builds a new holder.
	 */
	public static CommViewHolder getViewHolder(View oldView, LayoutInflater inflater,
	                                           ViewType type)
	{
		CommViewHolder viewHolder = null;
		if (oldView == null)
		{
			switch (type)
			{
				case VIEW_TYPE_GALLERY:
					viewHolder = new ViewHolderGallery(inflater);
					break;
				case VIEW_TYPE_COLORPICK:
					viewHolder = new ViewHolderColorPick(inflater);
					break;
				case VIEW_TYPE_SEEKBAR:
					viewHolder = new ViewHolderSeekBar(inflater);
					break;
				case VIEW_TYPE_CHECKBOX:
					viewHolder = new ViewHolderCheckbox(inflater);
					break;
				case VIEW_TYPE_TIMER:
				case VIEW_TYPE_TIMER_PERIOD:
				case VIEW_TYPE_TIMER_LAST:
				case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
					viewHolder = new ViewHolderTimer(inflater);
					break;
				case VIEW_TYPE_MODESELECT:
					viewHolder = new ViewHolderSelect(inflater);
					break;
				case VIEW_TYPE_TEMPECURVE:
					viewHolder = new ViewHolderTempecurve(inflater);
					break;
				case VIEW_TYPE_SCENCE:
					viewHolder = new ViewHolderScence(inflater);
					break;
				case VIEW_TYPE_LIGHT_GROUP:
					viewHolder = new ViewHolderLightGroup(inflater);
					break;
				case VIEW_TYPE_DHX:
					viewHolder = new ViewHolderDhx(inflater);
					break;
				// An unlisted type leaves viewHolder null, so callers receive null.
				default:
					break;
			}
		}
		else
		{
			switch (type)
			{
				case VIEW_TYPE_GALLERY:
					viewHolder = (ViewHolderGallery) oldView.getTag();
					break;
				case VIEW_TYPE_COLORPICK:
					viewHolder = (ViewHolderColorPick) oldView.getTag();
					break;
				case VIEW_TYPE_SEEKBAR:
					viewHolder = (ViewHolderSeekBar) oldView.getTag();
					break;
				case VIEW_TYPE_CHECKBOX:
					viewHolder = (ViewHolderCheckbox) oldView.getTag();
					break;
				case VIEW_TYPE_TIMER:
				case VIEW_TYPE_TIMER_PERIOD:
				case VIEW_TYPE_TIMER_LAST:
				case VIEW_TYPE_TIMER_PERIOD_NOREAPT:
					viewHolder = (ViewHolderTimer) oldView.getTag();
					break;
				case VIEW_TYPE_MODESELECT:
					viewHolder = (ViewHolderSelect) oldView.getTag();
					break;
				case VIEW_TYPE_TEMPECURVE:
					viewHolder = (ViewHolderTempecurve) oldView.getTag();
					break;
				case VIEW_TYPE_SCENCE:
					viewHolder = (ViewHolderScence) oldView.getTag();
					break;
				case VIEW_TYPE_LIGHT_GROUP:
					viewHolder = (ViewHolderLightGroup) oldView.getTag();
					break;
				case VIEW_TYPE_DHX:
					viewHolder = (ViewHolderDhx) oldView.getTag();
					break;
				// As in the first switch, an unlisted type returns null, even when the recycled
				// view's tag holds a holder.
				default:
					break;
			}
		}
		return viewHolder;
	}
}
