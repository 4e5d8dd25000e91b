/*
 * Shared helpers plus an abstract callback base. The companion holds stateless utilities: readers
 * for length-prefixed Parcel fields, index and range checks that raise formatted exceptions,
 * removal of date and time text, conversion of map style Value trees into plain Serializable data
 * or Expression objects, media-type parsing, and descriptor naming and hashing. The Parcel readers
 * share one protocol: each field starts with a header int that A decodes into a size. L validates
 * the enclosing object header and returns its end offset, and m must be called with that offset
 * once all fields are read. Subclasses supply the abstract members and override f to build a
 * client.
 */
package com.bumptech.glide

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import app.status.ConnectionCallbacks
import app.status.ConnectionFailedListener
import app.status.ConnectionResult
import base.BaseCallbacks
import client.DelegateClient
import com.mapbox.bindgen.Value
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.StylePropertyValue
import com.mapbox.maps.StylePropertyValueKind
import app.boundary.RemoteConfig
import connection.ConnectionManager
import errors.ExhaustiveError
import app.map.expression.Expression
import app.map.expression.ExpressionBuilder
import expression.ImageExpressionBuilder
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.elementDescriptors
import listener.StateListener
import mediatype.MediaTypeHolder
import picker.AllMedia
import picker.ImageOnly
import picker.VisualMediaType
import registry.DelegateHolder
import settings.ClientConfig
import app.navigate.MapSizeMode
import style.StyleTransition
import text.MessageFormatter
import transition.TransitionBuilder

/**
 * Concrete subclasses must implement the abstract members and override f. Only b and c are given
 * no-op bodies here.
 */
abstract class f_2: BaseCallbacks<Any>, StateListener {
    companion object{
        /**
         * Lazily filled caches for package-manager feature checks done by u, where null means not
         * yet queried. They live in the companion, so every instance shares them.
         */
        @JvmField
        var a: Boolean? = null

        @JvmField
        var b: Boolean? = null

        @JvmField
        var c: Boolean? = null

        @JvmField
        var d: Boolean? = null

        /**
         * Decodes the size half of a field header: when the upper 16 bits are not all ones, they
         * are the size, so 0x00080003 gives 8. When they are 0xFFFF, the real size follows as a
         * separate int, which is read here and advances the parcel by four bytes. toChar keeps
         * only the low 16 bits of the shifted value, so the sign extension from shr is dropped.
         */
        @JvmStatic
        fun A(parcel: Parcel, i: Int): Int {
            return if (i and -0x10000 != -0x10000) {
                (i shr 16).toChar().code
            } else {
                parcel.readInt()
            }
        }

        /**
         * Strips date and time fragments from free text and returns the trimmed remainder. For
         * example, "会议 2024-05-01 14:30 开始" loses "2024-05-01 14:30" to pattern 3, and the double
         * space left behind is collapsed to give "会议 开始". Order matters: the long combined
         * patterns run first, so the short standalone patterns don't break a full date-time into
         * leftover pieces.
         */
        @JvmStatic
        fun B(text: String): String {
            // 日期时间模式集合：优先处理完整日期时间，再处理独立时间
            val patterns = arrayOf(
                // 1. 匹配8位数字+空格+时间（4位时间如0101，或1-2位时分如1:01）
                "\\b\\d{8}(?:\\s*\\d{4}|\\s+\\d{1,2}(?:[\\s:]\\d{1,2}){1,2})?",

                // 2. 匹配完整中文日期时间（时分为1-2位数字）
                "\\d{4}年\\d{1,2}月\\d{1,2}日(?:\\s*\\d{1,2}(?:[:\\s]\\d{1,2}){1,2})?",

                // 3. 匹配数字日期时间（时分为1-2位数字）
                "\\d{4}[-/.]\\d{1,2}[-/.]\\d{1,2}\\s*(?:\\d{1,2}(?:[\\s:]\\d{1,2}){1,2}|\\d{4}|\\d{6})?",

                // 4. 匹配独立日期（1-2位月日）
                "\\b\\d{1,2}[-/.]\\d{1,2}(?:[-/.]\\d{1,2})?\\b",

                // 5. 匹配独立时间（时分秒均为1-2位数字）
                "\\b\\d{1,2}:\\d{1,2}(?::\\d{1,2})?\\b",

                // 6. 匹配空格分隔的时间（时分秒均为1-2位数字）
                "\\b\\d{1,2}\\s\\d{1,2}(?:\\s\\d{1,2})?\\b"
            )

            var result = text

            // 逐个应用正则表达式并移除匹配的内容
            for (pattern in patterns) {
                // Any regex failure discards the removals already made and returns the caller's
                // original string unchanged.
                try {
                    val compiledPattern = Pattern.compile(pattern)
                    val matcher = compiledPattern.matcher(result)
                    result = matcher.replaceAll("") // 移除匹配的内容
                } catch (e: Exception) {
                    System.err.println("正则表达式错误: $e")
                    return text
                }
            }

            // 清理多余空格和分隔符（如连续空格、前后的冒号等）
            result = Pattern.compile("[\\s]{2,}").matcher(result).replaceAll(" ")
            // The class matches a full-width colon, an ASCII comma or an ASCII semicolon, together
            // with any surrounding whitespace, and each such run becomes one space. An ASCII colon
            // is not in the class.
            result = Pattern.compile("[\\s]*[：,;][\\s]*").matcher(result).replaceAll(" ")

            return result.trim()
        }

        /**
         * Reads an int field whose header must declare exactly four bytes; N throws before
         * anything is read if the size differs.
         */
        @JvmStatic
        fun z(parcel: Parcel, i: Int): Int  {
            N(parcel, i, 4)
            return parcel.readInt()
        }

        /**
         * Decodes the header with A and throws ExhaustiveError, carrying the parcel and the size
         * in decimal and hex, unless it equals the expected size.
         */
        @JvmStatic
        fun N(parcel: Parcel, i: Int, i2: Int) {
            val readHeaderSize = A(parcel, i)
            if (readHeaderSize == i2) {
                return
            }
            throw ExhaustiveError(
                "Expected size " + i2 + " got " + readHeaderSize + " (0x" +
                        Integer.toHexString(readHeaderSize) + ")", parcel
            )
        }

        /**
         * Skips a field without reading it. After A returns, the position is just past the header,
         * or past the extra size int in the long form, so adding the size lands on the next
         * header.
         */
        @JvmStatic
        fun F(parcel: Parcel, i: Int) {
            val readHeaderSize = A(parcel, i)
            parcel.setDataPosition(parcel.dataPosition() + readHeaderSize)
        }

        /**
         * Resolves one attribute from the platform activity animation style and returns its
         * resource id, or -1 when the style leaves it unset. The TypedArray is recycled before
         * returning, because it comes from a shared pool.
         */
        @JvmStatic
        fun G(context: Context, attr: Int): Int {
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            val resourceId = array.getResourceId(0, -1)
            array.recycle()
            return resourceId
        }

        /**
         * Builds the message for an out-of-range bound used by P. A negative index is reported
         * first. Otherwise a non-negative size yields the "greater than size" message, and a
         * negative size throws IllegalArgumentException instead of returning.
         */
        @JvmStatic
        fun Q(str: String, i: Int, i2: Int): String {
            if (i < 0) {
                return MessageFormatter.format("%s (%s) must not be negative", str, i)
            } else if (i2 >= 0) {
                return MessageFormatter.format("%s (%s) must not be greater than size (%s)", str, i, i2)
            } else {
                throw IllegalArgumentException("negative size: $i2")
            }
        }

        /**
         * A size of zero marks an absent value and yields null. Otherwise the creator reads the
         * object, and the position is then forced to start plus size, so any bytes the creator
         * left unread are skipped and the next header stays aligned.
         */
        @JvmStatic
        fun <T> h(parcel: Parcel, i: Int, creator: Parcelable.Creator<T>): Parcelable? {
            val readHeaderSize = A(parcel, i)
            val dataPosition = parcel.dataPosition()
            return if (readHeaderSize == 0) {
                null
            } else {
                (creator.createFromParcel(parcel) as Parcelable).also {
                    parcel.setDataPosition(readHeaderSize + dataPosition)
                }
            }
        }

        /**
         * Same contract as h: null for a zero-size field, otherwise the string is read and the
         * position jumps to the end of the declared field.
         */
        @JvmStatic
        fun j(parcel: Parcel, i: Int): String? {
            val readHeaderSize = A(parcel, i)
            val dataPosition = parcel.dataPosition()
            return if (readHeaderSize == 0) {
                null
            } else {
                parcel.readString().also {
                    parcel.setDataPosition(readHeaderSize + dataPosition)
                }
            }
        }

        /**
         * Same contract as h, applied to a Bundle payload.
         */
        @JvmStatic
        fun g(parcel: Parcel, i: Int): Bundle? {
            val readHeaderSize = A(parcel, i)
            val dataPosition = parcel.dataPosition()
            return if (readHeaderSize == 0) {
                null
            } else {
                parcel.readBundle().also {
                    parcel.setDataPosition(readHeaderSize + dataPosition)
                }
            }
        }

        /**
         * Checks that the range [i, i2] lies within [0, i3] with i2 not before i. The message
         * names the first bound that fails: start, then end, then order. For example, P(2, 1, 5)
         * has both ends within 0..5, so it reports that end index 1 is less than start index 2.
         */
        @JvmStatic
        fun P(i: Int, i2: Int, i3: Int) {
            if (i < 0 || i2 < i || i2 > i3) {
                throw IndexOutOfBoundsException(
                    if (i < 0 || i > i3) Q(
                        "start index",
                        i,
                        i3
                    ) else if (i2 < 0 || i2 > i3) Q(
                        "end index",
                        i2,
                        i3
                    ) else MessageFormatter.format(
                        "end index (%s) must not be less than start index (%s)", i2, i
                    )
                )
            }
        }

        /**
         * Booleans are stored as four-byte ints, and any nonzero value reads as true.
         */
        @JvmStatic
        fun y(parcel: Parcel, i: Int): Boolean  {
            N(parcel, i, 4)
            return parcel.readInt() != 0
        }

        /**
         * Same null-on-zero-size and reposition contract as h, reading a typed array with the
         * given creator.
         */
        @JvmStatic
        fun <T> k(
            parcel: Parcel,
            i: Int,
            creator: Parcelable.Creator<T>
        ): Array<T>? {
            val readHeaderSize = A(parcel, i)
            val dataPosition = parcel.dataPosition()
            return if (readHeaderSize == 0) {
                null
            } else {
                parcel.createTypedArray(creator).also {
                    parcel.setDataPosition(readHeaderSize + dataPosition)
                }
            }
        }

        /**
         * Same contract as k, but it produces an ArrayList.
         */
        @JvmStatic
        fun <T> l(
            parcel: Parcel,
            i: Int,
            creator: Parcelable.Creator<T>
        ): ArrayList<T>? {
            val readHeaderSize = A(parcel, i)
            val dataPosition = parcel.dataPosition()
            return if (readHeaderSize == 0) {
                null
            } else {
                parcel.createTypedArrayList(creator).also {
                    parcel.setDataPosition(readHeaderSize + dataPosition)
                }
            }
        }

        /**
         * Reads the header of an enclosing object and returns the absolute offset where its fields
         * end. The caller reads fields until that offset and then passes it to m.
         */
        @JvmStatic
        fun L(parcel: Parcel): Int {
            val readInt = parcel.readInt()
            val readHeaderSize = A(parcel, readInt)
            val dataPosition = parcel.dataPosition()
            // Only the low 16 bits of the header int are compared against the fixed object marker,
            // because the upper bits carry the size.
            if (readInt.toChar() != '\u4f45') {
                throw ExhaustiveError(
                    "Expected object header. Got 0x" + Integer.toHexString(
                        readInt
                    ), parcel
                )
            }
            // The check i2 < dataPosition catches int overflow from a huge size, and the check
            // against dataSize catches a size that runs past the end of the parcel.
            val i2 = dataPosition + readHeaderSize
            if (i2 < dataPosition || i2 > parcel.dataSize()) {
                throw ExhaustiveError("Size read is invalid start=$dataPosition end=$i2", parcel)
            }
            return i2
        }

        /**
         * Throws unless reading stopped exactly at the end offset from L. Stopping short also
         * fails, not only reading past the end.
         */
        @JvmStatic
        fun m(parcel: Parcel, i: Int) {
            if (parcel.dataPosition() != i) {
                throw ExhaustiveError("Overread allowed size end=$i", parcel)
            }
        }

        /**
         * Renders a descriptor as its serial name followed by name: type pairs. For example, a
         * descriptor named Point with int elements x and y gives "Point(x: kotlin.Int, y:
         * kotlin.Int)".
         */
        @JvmStatic
        fun H(e: SerialDescriptor): String {
            return (0 until e.elementsCount).joinToString(
                ", ",
                e.serialName + '(',
                ")"
            ) { "${e.getElementName(it)}: ${e.getElementDescriptor(it).serialName}" }
        }

        /**
         * Converts a style property value into an object according to its kind. CONSTANT values
         * are unwrapped through J and must be Strings. TRANSITION values become a StyleTransition,
         * and EXPRESSION values are rebuilt through K. UNDEFINED and any other kind throw.
         */
        @JvmStatic
        fun I(value: StylePropertyValue): Any {
            when (value.kind) {
                StylePropertyValueKind.CONSTANT -> {
                    val unwrapped = J(value.value)
                    if (!String::class.java.isInstance(unwrapped)) {
                        throw UnsupportedOperationException(
                            "Requested type String doesn't match " + unwrapped.javaClass.simpleName
                        )
                    }
                    return unwrapped
                }
                StylePropertyValueKind.TRANSITION -> {
                    val transitionValue = value.value
                    val contents = transitionValue.contents
                    val transition: StyleTransition
                    // A map-form transition has optional "delay" and "duration" entries holding
                    // Long values, and a missing key leaves the builder default in place.
                    if (contents is HashMap<*, *>) {
                        val builder = TransitionBuilder()
                        val valueMap = contents as HashMap<String, Value>
                        val delay = valueMap["delay"]
                        if (delay != null) {
                            builder.delay = delay.contents as Long
                        }
                        val duration = valueMap["duration"]
                        if (duration != null) {
                            builder.duration = duration.contents as Long
                        }
                        transition = StyleTransition(builder)
                    } else {
                        if (contents !is List<*>) {
                            throw UnsupportedOperationException("unable to unwrap to StyleTransition: $transitionValue")
                        }
                        // A list-form transition is positional: duration at index 0 and delay at
                        // index 1. A list with fewer than two entries throws
                        // IndexOutOfBoundsException.
                        val list = contents as List<Value>
                        val builder = TransitionBuilder()
                        builder.duration = list[0].contents as Long
                        builder.delay = list[1].contents as Long
                        transition = StyleTransition(builder)
                    }
                    if (!String::class.java.isInstance(transition)) {
                        throw IllegalArgumentException(
                            "Requested type String doesn't match " + StyleTransition::class.java.simpleName
                        )
                    }
                    return transition
                }
                StylePropertyValueKind.EXPRESSION -> {
                    val expression = K(value.value)
                    if (!String::class.java.isInstance(expression)) {
                        throw IllegalArgumentException(
                            "Requested type String doesn't match " + Expression::class.java.simpleName
                        )
                    }
                    return expression
                }
                StylePropertyValueKind.UNDEFINED -> throw IllegalArgumentException("Property is undefined")
                else -> throw UnsupportedOperationException("parsing " + value.kind + " is not supported yet")
            }
        }

        /**
         * Recursively turns a Value tree into Serializable data. Scalars and primitive arrays are
         * returned as they are. Lists become ArrayLists, and HashMaps become HashMaps of unwrapped
         * values. Any other content type, including null contents, throws
         * UnsupportedOperationException.
         */
        @JvmStatic
        fun J(value: Value): Serializable {
            val contents = value.contents
            if (contents is Double) {
                return contents as Serializable
            }
            if (contents is Long) {
                return contents as Serializable
            }
            if (contents is Boolean) {
                return contents as Serializable
            }
            if (contents is String) {
                return contents as Serializable
            }
            if (contents is DoubleArray) {
                return contents as Serializable
            }
            if (contents is LongArray) {
                return contents as Serializable
            }
            if (contents is BooleanArray) {
                return contents as Serializable
            }
            if (contents is List<*>) {
                val list = ArrayList<Serializable>()
                for (item in contents as List<Value>) {
                    list.add(J(item))
                }
                return list
            }
            if (contents !is HashMap<*, *>) {
                throw UnsupportedOperationException(
                    "unable to unwrap Value of content type: " + value.contents?.javaClass?.simpleName
                )
            }
            val valueMap = contents as HashMap<String, Value>
            val result = HashMap<String, Serializable>()
            // Keys whose value is null are left out of the result map instead of failing.
            for (key in valueMap.keys) {
                val item = valueMap[key]
                if (item != null) {
                    result[key] = J(item)
                }
            }
            return result
        }

        /**
         * Recursively rebuilds an Expression from a Value tree. Scalars become literal
         * expressions, and a map becomes one Expression over the map. A list whose first element
         * is a String is treated as an operator call: for example, ["get", "name"] becomes a "get"
         * expression whose argument is Expression("name").
         */
        @JvmStatic
        fun K(value: Value): Expression {
            val contents = value.contents
            if (contents is Double) {
                return Expression(contents.toDouble())
            }
            if (contents is Long) {
                return Expression(contents.toLong())
            }
            if (contents is Boolean) {
                val expression = Expression(contents)
                expression.value = contents
                return expression
            }
            if (contents is String) {
                return Expression(contents)
            }
            if (contents is List<*>) {
                val list = contents as List<Value>
                // If the first element is not a String, the whole list becomes a single
                // Expression. An empty list makes first() throw NoSuchElementException.
                val operator = list.first().contents as? String ?: return Expression(list)
                // A "literal" whose last element is a list or a map is wrapped as a literal of
                // converted items. Any other literal falls through to the generic operator path
                // below.
                if ("literal" == operator) {
                    val literal = list.last().contents
                    if (literal is List<*>) {
                        val items = ArrayList<Expression>()
                        for (item in literal as List<Value>) {
                            items.add(K(item))
                        }
                        val builder = ExpressionBuilder("literal")
                        builder.addExpression(Expression(items))
                        return builder.build()
                    }
                    if (literal is HashMap<*, *>) {
                        val expressions = HashMap<String, Expression>()
                        for ((key, item) in literal as Map<String, Value>) {
                            expressions[key] = K(item)
                        }
                        val values = HashMap<String, Value>()
                        for ((key, item) in expressions) {
                            values[key] = e_2.D(item)
                        }
                        val builder = ExpressionBuilder("literal")
                        builder.addExpression(Expression(values))
                        return builder.build()
                    }
                } else if ("image" == operator) {
                    // The "image" operator uses the image-specific builder. Like the generic path,
                    // it converts every element after the operator recursively.
                    val builder: ExpressionBuilder = ImageExpressionBuilder("image")
                    for (item in list.drop(1)) {
                        builder.addExpression(K(item))
                    }
                    return builder.build()
                }
                val builder = ExpressionBuilder(operator)
                for (item in list.drop(1)) {
                    builder.addExpression(K(item))
                }
                return builder.build()
            }
            if (contents !is HashMap<*, *>) {
                throw UnsupportedOperationException("unable to unwrap to Expression: $value")
            }
            return Expression(contents as HashMap<String, Value>)
        }

        /**
         * Checks an element index for a list of the given size. O(3, 3) reports that index 3 must
         * be less than size 3, and O(-1, 5) reports a negative index. A negative size with a
         * non-negative index throws IllegalArgumentException instead.
         */
        @JvmStatic
        fun O(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = MessageFormatter.format("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = MessageFormatter.format("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        /**
         * Uses the event's x and y, which MotionEvent gives for the first pointer in the receiving
         * view's coordinates.
         */
        @JvmStatic
        fun d(event: MotionEvent): ScreenCoordinate {
            return ScreenCoordinate(
                event.x.toDouble(),
                event.y.toDouble()
            )
        }

        /**
         * The holder keeps only a WeakReference to each client it hands out, so its list does not
         * keep discarded clients from being garbage-collected.
         */
        @JvmStatic
        fun i(holder: DelegateHolder): DelegateClient {
            val client = DelegateClient(holder.delegateProvider)
            holder.clients.add(WeakReference(client))
            return client
        }

        /**
         * The cast throws ClassCastException if the shared instance holds anything other than a
         * RemoteConfig.
         */
        @JvmStatic
        fun p(): RemoteConfig {
            return RemoteConfig.instance.value as RemoteConfig
        }

        @JvmStatic
        fun r(type: VisualMediaType): String? {
            if (type is ImageOnly) {
                return "image/*"
            }
            if (type !is AllMedia) {
                throw ExhaustiveError()
            }
            return null
        }

        /**
         * Returns true only when the second feature check passes and the device runs API level 30
         * (R) or higher. Each feature lookup runs once per process and is then served from the
         * companion cache.
         */
        @JvmStatic
        fun u(context: Context): Boolean {
            val packageManager = context.packageManager
            if (a == null) {
                a = packageManager.hasSystemFeature("android.hardware.type.watch")
            }
            a!!
            if (b == null) {
                b = context.packageManager.hasSystemFeature("cn.google")
            }
            return b!! && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        }

        @JvmStatic
        fun v(info: EditorInfo, connection: InputConnection?, view: TextView) {
            if (connection != null && info.hintText == null) {
                // Walks up the view ancestors; nothing is done with them.
                var parent = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        /**
         * Lenient form of n that returns null instead of throwing on malformed input.
         */
        @JvmStatic
        fun w(s: String): MediaTypeHolder? {
            return try {
                n(s)
            } catch (_: IllegalArgumentException) {
                null
            }
        }

        /**
         * Parses a content type into a lowercased type and subtype plus a flat array of
         * alternating parameter names and values. Parameter names and values keep their original
         * case.
         */
        @JvmStatic
        fun n(contentType: String): MediaTypeHolder {
            val primary = MediaTypeHolder.TYPE_SUBTYPE.matchAt(contentType, 0)
                ?: throw IllegalArgumentException("""No subtype found for: "$contentType"""")

            val normalizedType = primary.groupValues[1].lowercase()
            val normalizedSubtype = primary.groupValues[2].lowercase()

            val parameterNamesAndValues = ArrayList<String>()

            // matchAt only matches at exactly the given index, so any text between parameters that
            // PARAMETER cannot match makes the parse throw.
            var s = primary.range.last + 1

            while (s < contentType.length) {
                val parameter = MediaTypeHolder.PARAMETER.matchAt(contentType, s)
                    ?: throw IllegalArgumentException(
                        "Parameter is not formatted correctly: \"${contentType.substring(s)}\" for: \"${contentType}\""
                    )

                val name = parameter.groups[1]?.value
                // A match without a name group carries no parameter, so the scan just moves past
                // it.
                if (name == null) {
                    s = parameter.range.last + 1
                    continue
                }

                val token = parameter.groups[2]?.value
                // The value comes from group 2 when present, and from group 3 otherwise. A group-2
                // value wrapped in single quotes loses them when it is longer than two characters:
                // 'abc' becomes abc, but '' is kept as it is.
                val value = when {
                    token == null -> parameter.groups[3]!!.value
                    token.startsWith('\'') &&
                        token.endsWith('\'') &&
                        token.length > 2 -> token.substring(1, token.length - 1)
                    else -> token
                }

                parameterNamesAndValues.add(name)
                parameterNamesAndValues.add(value)

                s = parameter.range.last + 1
            }

            return MediaTypeHolder(contentType, normalizedType, normalizedSubtype, parameterNamesAndValues.toTypedArray())
        }

        /**
         * Combines the serial name, the type parameters, the element names and the element kinds
         * into one hash, using the usual multiply-by-31 scheme. Element order affects the result,
         * and Int arithmetic wraps silently on overflow.
         */
        @JvmStatic
        fun s(e: SerialDescriptor, typeParams: Array<SerialDescriptor>): Int {
            val state = e.serialName.hashCode() * 31 + typeParams.contentHashCode()

            // 分开迭代：先元素名称，再元素种类
            val elementDescriptors = e.elementDescriptors
            var elementNamesHash = 1
            for (element in elementDescriptors) {
                elementNamesHash = elementNamesHash * 31 + element.serialName.hashCode()
            }
            var elementKindsHash = 1
            for (element in elementDescriptors) {
                elementKindsHash = elementKindsHash * 31 + element.kind.hashCode()
            }

            return (state * 31 + elementNamesHash) * 31 + elementKindsHash
        }
    }

    /**
     * No-op implementation required by the callback interfaces.
     */
    override fun b() {
    }

    override fun c() {
    }


    /**
     * Casts both listeners to ConnectionManager and delegates to f. Arguments of any other type
     * throw ClassCastException before f runs.
     */
    open fun e(
        context: Context,
        looper: Looper,
        settings: ClientConfig,
        options: Any?,
        callbacks: ConnectionCallbacks,
        failedListener: ConnectionFailedListener
    ): ConnectionResult {
        return f(context, looper, settings, options, callbacks as ConnectionManager, failedListener as ConnectionManager)
    }

    /**
     * The default always throws, so any subclass that is asked to build a client must override
     * this method.
     */
    open fun f(
        context: Context,
        looper: Looper,
        settings: ClientConfig,
        options: Any?,
        callbacks: ConnectionManager,
        failedListener: ConnectionManager
    ): ConnectionResult {
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    abstract fun q(mode: MapSizeMode): Float

    abstract fun E(mode: MapSizeMode, float: Float)

    abstract fun t(): Boolean

    abstract fun C(enabled: Boolean)

    abstract fun o(trueArray: Array<InputFilter?>?): Array<InputFilter?>?

    abstract fun M(widen: TransformationMethod?): TransformationMethod?

    abstract fun D(enabled: Boolean)

    /**
     * Returns another f_2 for the given class and name. Implementations decide how the name is
     * used.
     */
    abstract fun x(type: kotlin.reflect.KClass<*>, name: String): f_2
}
