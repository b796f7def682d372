// Stand-in for the app's REST server, for tests and local runs.
// Plain Node.js (no npm packages). All state is kept in memory: it is loaded from the data file
// at start and lost when the process ends.
//
// Usage: node stubs/api-server.js [port] [data file]
//   port defaults to 0 (any free port); the data file defaults to data.json next to this script.
// The first line on stdout is "listening on <port>". After that every request is logged as one
// line "<METHOD> <path> <http status>", and every GET on an unknown path (the external URL that
// the app pings) also logs "PING <path-with-query>".
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2] || 0);
const dataFile = process.argv[3] || path.join(__dirname, 'data.json');
const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));

// ---- in-memory state ----------------------------------------------------------------------

const activiteiten = data.Activiteiten || [];
const sorteermachines = data.Sorteermachines || [];
const teelten = data.Teelten || [];
const personeel = data.Personeel || [];
const version = data.Version || {};

// secret -> client id that used it (null while unused)
const secrets = new Map((data.LinkSecrets || []).map((s) => [s, null]));
const linkedClients = new Set(data.LinkedClients || []);

// PersoneelID -> { PersoneelID, ClientID, ActiviteitID, Status, TeeltSettings }.
// A person has at most one open registration, held by exactly one client.
const registraties = new Map();
for (const r of data.OpenRegistraties || []) {
  registraties.set(r.PersoneelID, { TeeltSettings: null, Status: 'BEZIG', ...r });
}

const refreshRequired = new Set(); // client ids that lost a registration to another client

const TYPE = { NONE: 0, START: 1, START_ALL: 2, PAUZE: 3, PAUZE_ALL: 4, STOP: 5, STOP_ALL: 6 };

// ---- helpers ------------------------------------------------------------------------------

class HttpError extends Error {
  constructor(status, message) {
    super(message);
    this.status = status;
  }
}

const isInt = (v) => Number.isInteger(v);

function parseIntParam(value, name) {
  if (!/^-?\d+$/.test(value || '')) throw new HttpError(400, `${name} must be an integer`);
  return Number(value);
}

function activiteitJson(a) {
  let count = 0;
  for (const r of registraties.values()) if (r.ActiviteitID === a.ActiviteitID) count++;
  return {
    ActiviteitID: a.ActiviteitID,
    ActiviteitName: a.ActiviteitName,
    ActiviteitModuleID: a.ActiviteitModuleID,
    SorteermachineID: a.SorteermachineID ?? null,
    ActiviteitModuleName: a.ActiviteitModuleName,
    AantalActieveRegistraties: count,
  };
}

const findActiviteit = (id) => activiteiten.find((a) => a.ActiviteitID === id);

// A person is named by numeric id or by badge number (badge compared case-insensitively).
function findPerson(key) {
  const lower = key.toLowerCase();
  return personeel.find((p) => String(p.PersoneelID) === key)
    || personeel.find((p) => p.BadgeNumber != null && String(p.BadgeNumber).toLowerCase() === lower);
}

const clientRegistraties = (clientId) => [...registraties.values()].filter((r) => r.ClientID === clientId);

function requireLinked(clientId) {
  if (typeof clientId !== 'string' || !linkedClients.has(clientId)) {
    throw new HttpError(401, 'client not linked');
  }
}

function parseJsonBody(text) {
  let body;
  try {
    body = JSON.parse(text);
  } catch (e) {
    throw new HttpError(400, 'malformed JSON body');
  }
  if (body === null || typeof body !== 'object' || Array.isArray(body)) {
    throw new HttpError(400, 'body must be a JSON object');
  }
  return body;
}

// Type as an int (0..6); the enum name ("START") is accepted too.
function putType(value) {
  if (typeof value === 'string' && value in TYPE) return TYPE[value];
  return isInt(value) ? value : TYPE.NONE;
}

// ---- endpoints ----------------------------------------------------------------------------

function scannerLink(q) {
  const secret = q.get('secret');
  const clientId = q.get('clientId');
  if (!clientId) throw new HttpError(400, 'clientId is required');
  if (!secrets.has(secret)) return { Status: -1 };
  if (secrets.get(secret) !== null) return { Status: -2 };
  secrets.set(secret, clientId);
  linkedClients.add(clientId);
  return { Status: 0 };
}

function getVersion(q) {
  const code = parseIntParam(q.get('VersionCode'), 'VersionCode');
  return {
    ShowUpdate: code < version.NewestVersionCode,
    AllowCancel: !(code < version.LowestAcceptedVersionCode),
    UpdateURL: version.UpdateURL,
    UpdateSize: version.UpdateSize,
  };
}

function getOpenRegistraties(clientId, q) {
  const filter = q.has('ActiviteitID') ? parseIntParam(q.get('ActiviteitID'), 'ActiviteitID') : null;
  const open = clientRegistraties(clientId).filter((r) => filter === null || r.ActiviteitID === filter);
  const named = filter === null ? undefined : findActiviteit(filter);
  const activiteit = named || (open.length ? findActiviteit(open[0].ActiviteitID) : undefined);
  return {
    Uurregistraties: open.map((r) => {
      const p = personeel.find((x) => x.PersoneelID === r.PersoneelID) || {};
      return {
        PersoneelID: r.PersoneelID,
        PersoneelNaam: p.PersoneelNaam ?? null,
        BadgeNumber: p.BadgeNumber ?? null,
        Status: r.Status,
        // extra fields, ignored by the app, so that tests can see the whole state
        ActiviteitID: r.ActiviteitID,
        TeeltSettings: r.TeeltSettings,
      };
    }),
    Activiteit: activiteit ? activiteitJson(activiteit) : null,
  };
}

// Applies one put type to all open registrations of a client (person id -1).
function applyToAll(clientId, type) {
  for (const r of clientRegistraties(clientId)) {
    if (type === TYPE.START || type === TYPE.START_ALL) r.Status = 'BEZIG';
    else if (type === TYPE.PAUZE || type === TYPE.PAUZE_ALL) r.Status = 'PAUZE';
    else registraties.delete(r.PersoneelID);
  }
  return 0;
}

// Applies one put type to a single person; returns the StatusCode.
function applyToPerson(clientId, person, type, activiteitId) {
  const id = person.PersoneelID;
  const reg = registraties.get(id);
  const own = reg && reg.ClientID === clientId;
  if (type === TYPE.START || type === TYPE.START_ALL) {
    if (own) {
      reg.Status = 'BEZIG';
      return 0;
    }
    if (reg) { // held by another client: take it over
      refreshRequired.add(reg.ClientID);
      Object.assign(reg, { ClientID: clientId, ActiviteitID: activiteitId, Status: 'BEZIG' });
      return 1;
    }
    registraties.set(id, { PersoneelID: id, ClientID: clientId, ActiviteitID: activiteitId, Status: 'BEZIG', TeeltSettings: null });
    return 0;
  }
  if (!own) return -2;
  if (type === TYPE.PAUZE || type === TYPE.PAUZE_ALL) reg.Status = 'PAUZE';
  else registraties.delete(id);
  return 0;
}

function putUurregistratie(personKey, body) {
  requireLinked(body.ClientID);
  if (!isInt(body.ActiviteitID)) throw new HttpError(400, 'ActiviteitID must be an integer');
  const clientId = body.ClientID;
  const type = putType(body.Type);
  if (!(type >= TYPE.START && type <= TYPE.STOP_ALL)) return { StatusCode: -1 };

  if (personKey === '-1') return { StatusCode: applyToAll(clientId, type) };
  if (personKey === '-2') {
    for (const r of clientRegistraties(clientId)) r.ActiviteitID = body.ActiviteitID;
    return { StatusCode: 0 };
  }
  if (personKey === '-3') {
    for (const r of clientRegistraties(clientId)) r.TeeltSettings = body.TeeltSettings ?? null;
    return { StatusCode: 0 };
  }
  const person = findPerson(personKey);
  if (!person) throw new HttpError(404, 'unknown person');
  return { StatusCode: applyToPerson(clientId, person, type, body.ActiviteitID) };
}

function putGpsLocatie(id, body) {
  requireLinked(body.ClientID);
  // The report is logged, so a test can see which position the server now holds.
  console.log(`GPS ${body.ClientID} ${body.Latitude},${body.Longitude} accuracy ${body.Accuracy} battery ${body.BatteryPercentage} activiteit ${id}`);
  const refresh = refreshRequired.delete(body.ClientID);
  return { StatusCode: 0, RefreshRequired: refresh };
}

// ---- routing ------------------------------------------------------------------------------

// Returns [http status, JSON value or undefined for an empty body].
function route(method, pathname, q, bodyText) {
  let m;
  if (method === 'GET') {
    if (pathname === '/api/ScannerLink') return [200, scannerLink(q)];
    if (pathname === '/api/Version') return [200, getVersion(q)];
    if (pathname === '/api/Activiteit') {
      return [200, { Activiteiten: activiteiten.map(activiteitJson), Sorteermachines: sorteermachines }];
    }
    if ((m = /^\/api\/Activiteit\/([^/]+)$/.exec(pathname))) {
      const a = /^-?\d+$/.test(m[1]) ? findActiviteit(Number(m[1])) : undefined;
      if (!a) throw new HttpError(404, 'unknown activiteit');
      return [200, activiteitJson(a)];
    }
    if (pathname === '/api/v2/Teelt') return [200, { Teelten: teelten }];
    if ((m = /^\/api\/UurregistratieApp\/([^/]+)$/.exec(pathname))) {
      return [200, getOpenRegistraties(decode(m[1]), q)];
    }
    return [200, undefined, 'PING'];
  }
  if (method === 'PUT') {
    if ((m = /^\/api\/UurregistratieApp\/([^/]+)$/.exec(pathname))) {
      return [200, putUurregistratie(decode(m[1]), parseJsonBody(bodyText))];
    }
    if ((m = /^\/api\/GpsLocatieUurregistratie\/([^/]+)$/.exec(pathname))) {
      const id = parseIntParam(m[1], 'id');
      return [200, putGpsLocatie(id, parseJsonBody(bodyText))];
    }
  }
  throw new HttpError(404, 'not found');
}

function decode(segment) {
  try {
    return decodeURIComponent(segment);
  } catch (e) {
    throw new HttpError(400, 'bad path encoding');
  }
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let pathname = req.url;
    let status;
    let payload = '';
    let ping = false;
    try {
      const url = new URL('http://localhost' + req.url);
      pathname = url.pathname;
      const [s, value, tag] = route(req.method, pathname, url.searchParams, Buffer.concat(chunks).toString('utf8'));
      status = s;
      if (value !== undefined) payload = JSON.stringify(value);
      if (tag === 'PING') ping = `PING ${pathname}${url.search}`;
    } catch (e) {
      status = e instanceof HttpError ? e.status : 500;
      payload = JSON.stringify({ Message: e instanceof HttpError ? e.message : 'internal error' });
      if (!(e instanceof HttpError)) console.error(e);
    }
    // Logged before the answer leaves, so a client that has its answer finds the line.
    console.log(`${req.method} ${pathname} ${status}`);
    if (ping) console.log(ping);
    res.writeHead(status, payload ? { 'Content-Type': 'application/json; charset=utf-8' } : {});
    res.end(payload);
  });
});

server.listen(port, () => {
  console.log(`listening on ${server.address().port}`);
});
