/*
 * Shows a horizontal row of text tabs driven by the D-pad. Assigning mDataList builds or trims one
 * TextView per string, and each tab stores its cursor x-offset in mToLeftMap after its first
 * layout. Left/right keys or jumpTo move mNowPos, restyle the old and new tab through
 * changeItemState, slide the optional NavigationCursorView to the stored offset and report the new
 * index to NavigationListener. onFocusChanged switches the current tab between the enlarged
 * focused look and the selected look, which is the only look that shows the cursor. The style
 * attributes read in init must be set before any tab is built, because itemView reads them.
 */
package com.elmetra.tvsport.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.Typeface
import android.media.AudioManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import app.util.DisplayUtils

import com.elmetra.tvsport.R

class NavigationTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    var mNavigationCursorView: NavigationCursorView? = null
    var mNavigationListener: NavigationListener? = null
    private var orderMode: String = ""
    /**
     * Index of the current tab. It stays -1 only when the view is built without attributes, and
     * then changeItemState(-1, ...) finds no child and does nothing.
     */
    private var mNowPos: Int = -1
    private var fontSize: Float = 0.toFloat()
    private var enlargeRate: Float = 0.toFloat()
    private var fontColorLight: Int = 0
    private var fontColorSelect: Int = 0
    private var fontColorNormal: Int = 0
    private var defaultPos: Int = 0
    private var itemSpace: Int = 0
    private var fontBold = false

    /**
     * Only assignment calls initView, so the tabs are rebuilt when a new list is set, not when the
     * current list is changed in place.
     */
    var mDataList: MutableList<String> = ArrayList()
        set(value) {
            field = value
            initView()
        }
    /**
     * Maps a tab index to its cursor x-position. An entry exists only after that tab has been laid
     * out, and while it is missing the cursor stays where it is.
     */
    private var mToLeftMap: MutableMap<Int, Int> = HashMap()

    init {
        if (attrs != null) {
            // Attributes are read by positional index into R.styleable.NavigationTab, so each
            // index must match the declared order of that styleable.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationTab)
            fontSize = ta.getDimension(6, 20f)
            enlargeRate = ta.getFloat(1, 1.1f)
            fontColorLight = ta.getColor(4, resources.getColor(R.color.white_60))
            fontColorSelect = ta.getColor(5, resources.getColor(R.color.white_100))
            fontColorNormal = ta.getColor(3, 0)
            defaultPos = ta.getInteger(0, 0)
            mNowPos = defaultPos
            // A mode string that matches neither constant falls through both branches in itemView,
            // so the TextView gets no padding or gravity there.
            orderMode = ta.getString(8) ?: MODE_SELF
            itemSpace = ta.getDimensionPixelSize(7, 35)
            fontBold = ta.getBoolean(2, false)
            ta.recycle()
        }

        // The container itself takes focus, so all key handling runs through onKeyDown and not
        // through the child TextViews.
        isFocusable = true
    }

    /**
     * Builds a new TextView on every read, so each access in initView adds a distinct child. The
     * color list maps state_selected to fontColorSelect and every other state to fontColorLight,
     * so changeItemState sets the text color through setSelected.
     */
    private val itemView: TextView
        get() {
            val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
            val colors = intArrayOf(fontColorSelect, fontColorLight)
            val csl = ColorStateList(states, colors)

            val tv = TextView(context)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            tv.height = DisplayUtils.dpToPx(40)
            tv.setTextColor(csl)
            when (orderMode) {
                MODE_SELF -> {
                    tv.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0)
                    tv.gravity = Gravity.CENTER
                }
                MODE_SAME -> {
                    // A fixed width of itemSpace gives every tab the same width whatever its text.
                    tv.layoutParams = LinearLayout.LayoutParams(itemSpace, ViewGroup.LayoutParams.WRAP_CONTENT)
                    tv.gravity = Gravity.CENTER//居中显示
                }
            }
            return tv
        }


    /**
     * When focus is lost, the current tab drops to the selected look, with normal scale and a
     * visible cursor, rather than the normal look, so the active tab stays marked.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        changeItemState(mNowPos, if (gainFocus) STATE_FOCUSED else STATE_SELECTED)
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            // Left at the first tab still consumes the key and plays the click. Right at the last
            // tab returns false, so the key is not consumed there. MENU is always swallowed.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (mNowPos > 0) {
                    // The old tab is restyled before mNowPos changes and the new tab after, so
                    // each call hits the right child.
                    changeItemState(mNowPos, STATE_NORMAL)
                    mNowPos--
                    changeItemState(mNowPos, STATE_FOCUSED)
                    // The offset is missing until this tab's first layout, so an early key press
                    // moves the highlight but leaves the cursor in place.
                    val left = mToLeftMap[mNowPos]
                    if (left != null && mNavigationCursorView != null) {
                        mNavigationCursorView?.jumpTo(left)
                    }
                    if (mNavigationListener != null)
                        mNavigationListener?.onTabSelected(mNowPos, keyCode)
                }
                playClickSound(this)
                return true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (mNowPos < childCount - 1) {
                    changeItemState(mNowPos, STATE_NORMAL)
                    mNowPos++
                    changeItemState(mNowPos, STATE_FOCUSED)
                    val left = mToLeftMap[mNowPos]
                    if (left != null && mNavigationCursorView != null) {
                        mNavigationCursorView?.jumpTo(left)
                    }
                    if (mNavigationListener != null)
                        mNavigationListener?.onTabSelected(mNowPos, keyCode)
                    playClickSound(this)
                    return true
                } else {
                    return false
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reuses the existing TextViews, adding new ones or removing from the end until childCount
     * equals the list size; an empty list removes every child. It then reassigns the text of every
     * child.
     */
    private fun initView() {
        if (!mToLeftMap.isEmpty()) {
            // Old offsets are dropped because new text can change each tab's width and position.
            mToLeftMap.clear()
        }
        if (mDataList.size > childCount) {
            do
                addView(itemView)
            while (mDataList.size > childCount)
        } else if (mDataList.size < childCount) {
            do
                removeViewAt(childCount - 1)
            while (mDataList.size < childCount)
        }

        for (i in 0 until childCount) {
            val textView = getChildAt(i) as TextView
            textView.text = mDataList[i]
            val pos = i
            // Offsets are known only after layout, so each tab registers a one-shot listener that
            // removes itself on its first callback.
            textView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    textView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // The cursor target is the tab's centre in the parent's coordinates minus
                    // 18dp, where left is this strip's own left. A 100px-wide tab at left 50 in a
                    // strip at left 20 gives 50 + 50 + 20 = 120px, less 18dp.
                    mToLeftMap[pos] = textView.width / 2 + textView.left + left - DisplayUtils.dpToPx(18)
                    // Only the default tab's callback restores the selection, so every rebuild
                    // resets mNowPos to defaultPos. It jumps the cursor without animation and
                    // reports KEYCODE_DPAD_LEFT as the direction.
                    if (defaultPos == pos) {
                        if (mNowPos != defaultPos)
                            changeItemState(mNowPos, STATE_NORMAL)
                        mNowPos = defaultPos
                        changeItemState(mNowPos, STATE_FOCUSED)
                        val left = mToLeftMap[mNowPos]
                        if (left != null && mNavigationCursorView != null) {
                            mNavigationCursorView?.fastJumpTo(left)
                        }
                        if (mNavigationListener != null)
                            mNavigationListener?.onTabSelected(mNowPos, KeyEvent.KEYCODE_DPAD_LEFT)
                    }

                }
            })
        }

    }

    /**
     * Moves one tab without a key event or click sound. Any other key, or a move past either end,
     * is ignored.
     */
    fun jumpTo(keyCode: Int) {
        if (mNowPos > 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT || mNowPos < childCount - 1 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            changeItemState(mNowPos, STATE_NORMAL)
            mNowPos = if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) mNowPos - 1 else mNowPos + 1
            changeItemState(mNowPos, STATE_FOCUSED)

            val left = mToLeftMap[mNowPos]
            if (left != null && mNavigationCursorView != null) {
                mNavigationCursorView?.jumpTo(left)
            }
            if (mNavigationListener != null) {
                mNavigationListener?.onTabSelected(mNowPos, keyCode)
            }
        }

    }

    private fun changeItemState(position: Int, state: Int) {
        // Out-of-range positions such as -1 give a null child and are skipped.
        val v = getChildAt(position)
        if (v != null) {
            when (state) {
                STATE_NORMAL -> {
                    ViewCompat.animate(v).scaleX(1f).scaleY(1f).z(0f).start()
                    (v as TextView).setShadowLayer(0f, 0f, 0f, fontColorNormal)
                    v.setBackgroundColor(0)
                    v.setSelected(false)
                    v.setTypeface(Typeface.DEFAULT)
                    if (mNavigationCursorView != null) {
                        mNavigationCursorView?.visibility = View.INVISIBLE
                    }
                    // Edge tabs drop their outer padding so the first and last texts line up with
                    // the strip's edges. The focused state always pads both sides so its
                    // background has room.
                    if (position == 0)
                        v.setPadding(0, 0, DisplayUtils.dpToPx(18), 0)
                    else if (position == childCount - 1)
                        v.setPadding(DisplayUtils.dpToPx(18), 0, 0, 0)
                    else
                        v.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0)
                }

                STATE_SELECTED -> {
                    // Animates back only when the tab is still scaled, so a tab already at normal
                    // size gets no extra animation.
                    if (v.scaleX != 1.0f) {
                        ViewCompat.animate(v).scaleX(1f).scaleY(1f).z(0f).start()
                    }
                    (v as TextView).setShadowLayer(25f, 0f, 0f, fontColorNormal)
                    v.setBackgroundColor(0)
                    v.setSelected(true)
                    // Of the three states, only the selected one makes the cursor visible; normal
                    // and focused hide it.
                    if (mNavigationCursorView != null) {
                        mNavigationCursorView?.visibility = View.VISIBLE
                    }
                    v.setTypeface(if (fontBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
                    if (position == 0)
                        v.setPadding(0, 0, DisplayUtils.dpToPx(18), 0)
                    else if (position == childCount - 1)
                        v.setPadding(DisplayUtils.dpToPx(18), 0, 0, 0)
                    else
                        v.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0)

                }
                STATE_FOCUSED -> {
                    // Only the scale differs between states; z stays 0 in all of them.
                    ViewCompat.animate(v).scaleX(enlargeRate).scaleY(enlargeRate).z(0f).start()
                    (v as TextView).setShadowLayer(25f, 0f, 0f, fontColorNormal)
                    v.setBackgroundResource(R.drawable.tab_focus_bg)
                    v.setSelected(true)
                    v.setTypeface(Typeface.DEFAULT)
                    v.setTypeface(if (fontBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
                    if (mNavigationCursorView != null) {
                        mNavigationCursorView?.visibility = View.INVISIBLE
                    }
                    v.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0)

                }
            }
        }
    }

    /**
     * Reapplies the focused look to the current tab without changing mNowPos, focus or the cursor
     * offset.
     */
    fun setTabToFocus() {
        changeItemState(mNowPos, STATE_FOCUSED)
    }

    private fun playClickSound(view: View) {
        // The click plays only when sound effects are enabled for the view passed in.
        if (view.isSoundEffectsEnabled) {
            val audio = view.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.playSoundEffect(SoundEffectConstants.CLICK)
        }
    }

    interface NavigationListener {
        /**
         * position is the new tab index; direction is the key code that caused the move.
         */
        fun onTabSelected(position: Int, direction: Int)
    }

    companion object {

        /**
         * These values are used only as tags that changeItemState compares in its when.
         */
        const val STATE_NORMAL = 666
        const val STATE_SELECTED = 667
        const val STATE_FOCUSED = 668

        //所有选项宽度一致
        const val MODE_SAME = "same"
        //按照各自文字宽度
        const val MODE_SELF = "self"
    }
}
