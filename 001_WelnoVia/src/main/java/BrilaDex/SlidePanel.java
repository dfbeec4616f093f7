/*
 * Variant of RotatingPanel that turns its slide window around at the image edges, disables the
 * lens flag and resizes the panel to each image it is given.
 */
package BrilaDex;

import java.awt.Dimension;
import java.awt.Image;

public class SlidePanel extends RotatingPanel
{
	public SlidePanel()
	{
		m_IncXFast = 10;
		m_bUseLensEffect = false;
	}
	
	/**
	 * When the slide window touches either edge it is clamped to that edge and, unless
	 * m_bInScrollRect is set, the horizontal direction flips.
	 */
	protected void SetXscroll()
   {
   	if(m_recSlide.x + m_recSlide.width  >= m_recImage.width || m_recSlide.x <= 0)
   	{
   		if(m_DirX == 1)
   		{
	   		m_recSlide.x = m_recImage.width - m_recSlide.width;
   		}
   		else
   		{
   			m_recSlide.x = 0;
   		}
   		if(!m_bInScrollRect)m_DirX *= -1;
   	}
   }
   
   protected int m_MaxHeight = 400 ;
	
	public void SetImage(Image img)throws Exception
	{
		int h = img.getHeight(this);
		int w = img.getWidth(this);
		super.SetImage(img);
		this.setSize(new Dimension( w, h));
	}
		
	/**
	 * Images taller than m_MaxHeight get a 500x400 window, 200000 pixels at 5:4; others get a
	 * square as tall as the image.
	 */
	protected Dimension SetDimSlide()
	{
		int h = m_recImage.height;
		if(h > m_MaxHeight)
		{
			return BasePanel.ScaleFitDim(200000, 5, 4);
		}
		else
		{
			return new Dimension(h, h);
		}
	}	
	
}
