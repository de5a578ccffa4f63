-- What the app expects of its room service beyond Prosody's own muc.
local jid_bare = require "util.jid".bare;
local st = require "util.stanza";
local muc = module:depends("muc");

-- The room form also offers these four fields.
module:hook("muc-config-form", function(event)
	table.insert(event.form, { name = "muc#roomconfig_maxusers", type = "list-single", label = "Maximum occupants",
		value = "0", options = { "0", "10", "20", "30", "50", "100" } });
	table.insert(event.form, { name = "muc#roomconfig_enablelogging", type = "boolean", label = "Log the room", value = true });
	table.insert(event.form, { name = "x-muc#roomconfig_canchangenick", type = "boolean", label = "Allow nick changes", value = true });
	table.insert(event.form, { name = "x-muc#roomconfig_registration", type = "boolean", label = "Allow registration", value = true });
end);

-- An affiliation item carries the nick its user joined with.
module:hook("muc-occupant-joined", function(event)
	local room, bare = event.room, event.occupant.bare_jid;
	if room:get_affiliation(bare) then
		local data = room._affiliation_data[bare] or {};
		data.reserved_nickname = event.nick:match("/(.*)$");
		room._affiliation_data[bare] = data;
	end
end);

-- A member may give up its own affiliation.
local set_affiliation = muc.room_mt.set_affiliation;
muc.room_mt.set_affiliation = function(room, actor, jid, affiliation, reason, data)
	if actor ~= true and (affiliation == nil or affiliation == "none") and jid_bare(actor) == jid_bare(jid) then
		actor = true;
	end
	return set_affiliation(room, actor, jid, affiliation, reason, data);
end

-- An affiliation request may carry several items (Prosody reads only the first): each is applied.
local set_command = muc.room_mt.handle_admin_query_set_command;
muc.room_mt.handle_admin_query_set_command = function(room, origin, stanza)
	local items = {};
	for item in stanza.tags[1]:childtags("item") do table.insert(items, item); end
	if #items < 2 then return set_command(room, origin, stanza); end
	local reply;
	local collect = setmetatable({ send = function(answer)
		if not reply or answer.attr.type == "error" then reply = answer; end
	end }, { __index = origin });
	for _, item in ipairs(items) do
		local single = st.stanza("iq", stanza.attr):tag("query", { xmlns = stanza.tags[1].attr.xmlns }):add_child(st.clone(item)):up();
		set_command(room, collect, single);
	end
	origin.send(reply);
	return true;
end
