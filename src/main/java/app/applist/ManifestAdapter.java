/*
 * Shows a manifest file in a list, one text line per row, and lets the user fold elements, edit
 * single lines and delete whole elements. loadLines reads the file into lines.
 * computeSectionRanges then pairs opening and closing tags to give each line a start and end line.
 * rebuildVisibleLines derives visibleLines from the hidden and collapsed flags, and getView,
 * getCount and the click handlers index into it by position. Edits and deletions change the shared
 * ManifestLine objects, rebuild the text from every non-hidden line and hand that text to the
 * listener.
 */
package app.applist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixtetix.apk.R;
import com.ixtetix.patchview.ui.CodeText;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import app.dialog.LineActionDialog;
import app.dialog.ManifestLineDialog;

import app.util.BitmapUtils;

public class ManifestAdapter extends BaseAdapter implements ManifestListener,ManifestLineDialog.OnLineSaveListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener
{
	/**
	 * Every line read from the file, in order, including hidden ones; each entry's index equals
	 * its lineNumber, which rebuildVisibleLines and containsMainAction rely on.
	 */
	public final List<ManifestLine> lines;
	/**
	 * The rows the list shows, a subset of lines in the same order; it is also the lock held while
	 * either list changes.
	 */
	public final List<ManifestLine> visibleLines;
	public final WeakReference<Activity> activityRef;
	public final String filePath;
	public final ManifestListener listener;

	/**
	 * The file is read during construction, so counts and rows are ready as soon as the
	 * constructor returns.
	 */
	public ManifestAdapter(Activity activity, String manifestPath, ManifestListener listener)
	{
		this.activityRef = new WeakReference<>(activity);
		this.listener = listener;
		this.filePath = manifestPath;
		lines = new ArrayList<>();
		visibleLines = new ArrayList<>();
		loadLines();
	}

	/**
	 * Guards the elements needed to launch the app: manifest and application are never deletable,
	 * activity and intent-filter only when no MAIN action lies inside them, and action lines
	 * naming MAIN or category lines naming LAUNCHER are kept.
	 */
	public final boolean isDeletable(ManifestLine line)
	{
		String tag = line.getTagName();

		if ("manifest".equals(tag) ||
			"application".equals(tag))
			return false;

		if ("activity".equals(tag) ||
			"intent-filter".equals(tag))
			return !containsMainAction(line);

		if ("action".equals(tag))
			return !line.text.contains("android.intent.action.MAIN");

		if ("category".equals(tag))
			return !line.text.contains("android.intent.category.LAUNCHER");

		return true;
	}

	/**
	 * Scans from startLine up to but not including endLine, since the closing tag carries no
	 * action.
	 */
	public final boolean containsMainAction(ManifestLine parent)
	{
		for (int i = parent.startLine; i < parent.endLine; i++)
		{
			ManifestLine l = lines.get(i);
			if ("action".equals(l.getTagName()) &&
				l.text.contains("android.intent.action.MAIN"))
				return true;
		}
		return false;
	}

	/**
	 * Drops all state, including hidden and collapsed flags, and reads the file again.
	 */
	public void reload()
	{
		synchronized (visibleLines)
		{
			lines.clear();
			visibleLines.clear();
			loadLines();
		}
		this.notifyDataSetChanged();
	}

	public final void toggleCollapse(ManifestLine line)
	{
		synchronized (visibleLines)
		{
			// Flipping the flag changes nothing on screen by itself; visibleLines must be rebuilt
			// before the list is told to redraw.
			line.collapsed = !line.collapsed;
			rebuildVisibleLines();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Lines are matched by lineNumber, not row position, so folding never shifts which line
	 * receives the edit.
	 */
	@Override
	public void onLineSaved(int lineNum, String newText)
	{
		StringBuilder out = new StringBuilder();
		synchronized (this)
		{
			for (ManifestLine line : lines)
			{
				if (line.lineNumber == lineNum)
					line.text = newText;

				// Hidden lines belong to deleted sections, so the text passed on leaves them out;
				// each kept line ends with a newline, the last one included.
				if (!line.hidden)
				{
					out.append(line.text);
					out.append('\n');
				}
			}
			for (ManifestLine vline : visibleLines)
				if (vline.lineNumber == lineNum)
				{
					vline.text = newText;
					break;
				}
		}
		this.notifyDataSetChanged();
		if (listener != null)
			listener.onManifestChanged(out.toString());
	}

	@Override	
	@SuppressLint("InflateParams")
	public View getView(final int position, View conv, ViewGroup parent)
	{
		final ManifestLine line;
		synchronized (visibleLines)
		{
			line = visibleLines.get(position);
		}

		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
		// holder stored in its tag.
		if (conv == null)
		{
			conv = LayoutInflater.from(activityRef.get())
				.inflate(R.layout.item_manifestline, null);

			holder = new ViewHolder();
			holder.collapseIcon = conv.findViewById(R.id.collapse_icon);
			holder.lineText = conv.findViewById(R.id.line_data);
			conv.setTag(holder);
		}
		else
			holder = (ViewHolder) conv.getTag();

		// XML text and line number
		holder.lineText.setText(line.text);
		holder.lineText.setShowLineNumber(false);

		// Collapse icon
		if (line.depth > 0)
		{
			// Only lines with depth above zero reach this branch, which also keeps
			// createCollapseIcon from building a zero-width bitmap.
			holder.collapseIcon.setVisibility(View.VISIBLE);
			holder.collapseIcon.setImageBitmap(createCollapseIcon(line));
			setIconClickListener(holder.collapseIcon, line);
		}
		else
			holder.collapseIcon.setVisibility(View.GONE);

		return conv;
	}

	public static class ViewHolder
	{
		public AppCompatImageView collapseIcon;
		public CodeText lineText;
	}

	/**
	 * Returns an error message when the element must stay, or null after hiding it and reporting
	 * the new text.
	 */
	@Override
	public String deleteSection(ManifestLine block)
	{
		if (!isDeletable(block))
			return activityRef.get().getResources().getString(R.string.section_undeletable);

		// Both bounds are inclusive below, so the closing tag is hidden too; for a self-closing
		// element both equal its own lineNumber, so only that line goes.
		int startLine = block.startLine;
		int endLine = block.endLine;

		StringBuilder out = new StringBuilder();
		synchronized (visibleLines)
		{
			for (int i = 0; i < lines.size(); i++)
			{
				ManifestLine l = lines.get(i);

				// Hide all lines that belong to the to be deleted section
				if (l.lineNumber >= startLine && l.lineNumber <= endLine)
					l.hidden = true;

				if (!l.hidden)
				{
					out.append(l.text);
					out.append('\n');
				}
			}
			// Hidden lines leave the rows here but stay in lines until reload.
			rebuildVisibleLines();
		}
		this.notifyDataSetChanged();
		if (listener != null)
			listener.onManifestChanged(out.toString());
		return null;
	}

	/**
	 * Builds an indent strip 48 pixels wide per depth level and 48 high, with the chevron in the
	 * rightmost 48 pixels; depth 3 gives a 144 by 48 bitmap with the chevron drawn at x 96.
	 */
	public final Bitmap createCollapseIcon(ManifestLine line)
	{
		int sizeX = 48 * line.depth;
		int sizeY = 48;

		// Create our bitmap
		Bitmap icon = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ALPHA_8);

		// A line whose endLine is its own number, such as a self-closing or closing tag, has
		// nothing to fold and gets only blank indent.
		if (line.endLine != line.lineNumber)
		{
			Bitmap chev;
			if (!line.collapsed)
				chev = BitmapUtils.loadDrawable(activityRef.get(), R.drawable.manifest_chevron_down);
			else
				chev = BitmapUtils.loadDrawable(activityRef.get(), R.drawable.manifest_chevron_right);

			new Canvas(icon).drawBitmap(chev, (48 * line.depth) - 48, 0, new Paint());
		}
		return icon;
	}

	public final void setIconClickListener(ImageView icon, final ManifestLine line)
	{
		icon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					handleIconClick(line, view);
				}
			});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// A position outside visibleLines is ignored instead of opening the editor.
		ManifestLine lineInfo = null;
		try
		{
			lineInfo = visibleLines.get(pos);
		}
		catch (Exception e)
		{}

		if (lineInfo != null)
			new ManifestLineDialog(activityRef.get(), this, lineInfo.lineNumber, lineInfo.text);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id)
	{	
		try
		{
			ManifestLine lineInfo = visibleLines.get(pos);	
			new LineActionDialog(activityRef.get(), filePath, lineInfo, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returning true consumes the long press, so onItemClick does not also open the edit
		// dialog.
		return true;
	}

	public final void rebuildVisibleLines()
	{
		visibleLines.clear();
		for (int i = 0; i < lines.size(); i++)
		{
			ManifestLine line = lines.get(i);
			if (line.hidden) continue;

			visibleLines.add(line);

			// Skip to the end if the line is collapsed
			if (line.collapsed && line.endLine > i)
				i = line.endLine;
		}
	}

	public final void computeSectionRanges()
	{
		try
		{
			// Match opening and closing tags to find the line range of each section
			Stack<ManifestLine> backLog = new Stack<>();
			for (int i = 0; i < visibleLines.size(); i++)
			{
				ManifestLine block = visibleLines.get(i);
				if (block.depth > 0)
				{
					if (block.text.endsWith("/>"))
						block.startLine = block.endLine = block.lineNumber;
					else if (block.text.startsWith("</"))
					{
						ManifestLine t = backLog.pop();
						block.startLine = t.lineNumber;
						t.endLine = block.lineNumber;
						block.endLine = block.lineNumber;
					}
					else
					{
						block.startLine = block.lineNumber;
						backLog.push(block);
					}
				}
			}
		}
		/* bad xml probably so we reset the depth of every line */
		catch (EmptyStackException e)
		{
			// Depth 0 also hides every collapse icon in getView, which turns folding off for the
			// whole file.
			for (int i = 0; i < visibleLines.size(); i++)
				visibleLines.get(i).depth = 0;
		}
	}

	public final void loadLines()
	{
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(filePath));

			String data;
			int count = 0;
			while ((data = reader.readLine()) != null)
			{
				// Each line gets its zero-based index as lineNumber and is added to both lists, so
				// after loading every line is visible.
				ManifestLine line = new ManifestLine(count, data, "\t");
				lines.add(line);
				visibleLines.add(line);
				count++;
			}
			reader.close();
		}
		catch (Exception e)
		{
			// A read failure is shown as a toast; lines read before it stay, and their ranges are
			// still computed.
			Activity activity = activityRef.get();
			Toast.makeText(activity, activity.getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
		}
		computeSectionRanges();
	}


	/**
	 * Passes manifest text reported to this adapter, for example by the LineActionDialog it
	 * registers itself with, on to the outer listener unchanged.
	 */
	@Override
	public void onManifestChanged(String content)
	{
		if (listener != null)
			listener.onManifestChanged(content);
	}


	private void handleIconClick(ManifestLine line, View icon)
	{
		toggleCollapse(line);
	}
		
	@Override
	public int getCount()
	{
		return visibleLines.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return visibleLines.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		// The row position is used as the id, so ids change when lines fold or are deleted.
		return pos;
	}
}
